package app.dao;

import com.brasania.kissfm.models.Video;

import java.util.List;

/**
 * Inserts, updates and clears rows of the videos table; updates match on external_id.
 */
@SuppressWarnings("unchecked")
public final class VideoDaoImpl implements VideoDao {

    public final r.v.j database;

    public final r.v.c<Video> insertionAdapter;

    public final r.v.b<Video> updateAdapter;

    public final r.v.s_2 deleteStatement;

    public VideoDaoImpl(r.v.j database) {
        this.database = database;
        this.insertionAdapter = new r.v.c<Video>(database) {

            @Override
            public String b() {
                // OR IGNORE skips a conflicting row, so the stored row is kept, including its
                // is_liked and is_new values.
                return "INSERT OR IGNORE INTO `videos` (`external_id`,`link`,`title`,`thumb`,`thumb_color`,`views`,`likes`,`date`,`video_id`,`video_url`,`formatted_date`,`is_liked`,`is_new`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void d(r.x.a.f.f statement, Video value) {
                final long _tmp;
                _tmp = value.getExternalId();
                // Bind positions follow the column list in the SQL, starting at 1. Null text is
                // bound as NULL, not as an empty string.
                statement.f.bindLong(1, _tmp);
                if (value.getLink() == null) {
                    statement.f.bindNull(2);
                } else {
                    final String _tmp_1;
                    _tmp_1 = value.getLink();
                    statement.f.bindString(2, _tmp_1);
                }
                if (value.getTitle() == null) {
                    statement.f.bindNull(3);
                } else {
                    final String _tmp_2;
                    _tmp_2 = value.getTitle();
                    statement.f.bindString(3, _tmp_2);
                }
                if (value.getThumb() == null) {
                    statement.f.bindNull(4);
                } else {
                    final String _tmp_3;
                    _tmp_3 = value.getThumb();
                    statement.f.bindString(4, _tmp_3);
                }
                if (value.getThumbColor() == null) {
                    statement.f.bindNull(5);
                } else {
                    final String _tmp_4;
                    _tmp_4 = value.getThumbColor();
                    statement.f.bindString(5, _tmp_4);
                }
                final long _tmp_5;
                _tmp_5 = value.getViews();
                statement.f.bindLong(6, _tmp_5);
                final long _tmp_6;
                _tmp_6 = value.getLikes();
                statement.f.bindLong(7, _tmp_6);
                if (value.getDate() == null) {
                    statement.f.bindNull(8);
                } else {
                    final String _tmp_7;
                    _tmp_7 = value.getDate();
                    statement.f.bindString(8, _tmp_7);
                }
                if (value.getVideoId() == null) {
                    statement.f.bindNull(9);
                } else {
                    final String _tmp_8;
                    _tmp_8 = value.getVideoId();
                    statement.f.bindString(9, _tmp_8);
                }
                if (value.getVideoUrl() == null) {
                    statement.f.bindNull(10);
                } else {
                    final String _tmp_9;
                    _tmp_9 = value.getVideoUrl();
                    statement.f.bindString(10, _tmp_9);
                }
                if (value.getFormattedDate() == null) {
                    statement.f.bindNull(11);
                } else {
                    final String _tmp_10;
                    _tmp_10 = value.getFormattedDate();
                    statement.f.bindString(11, _tmp_10);
                }
                final int _tmp_11;
                // Booleans are stored as 1 or 0.
                _tmp_11 = value.isLiked() ? 1 : 0;
                statement.f.bindLong(12, _tmp_11);
                final int _tmp_12;
                _tmp_12 = value.isNew() ? 1 : 0;
                statement.f.bindLong(13, _tmp_12);
            }
        };
        this.updateAdapter = new r.v.b<Video>(database) {

            @Override
            public String b() {
                // With OR ABORT, a constraint conflict fails this statement and undoes only its
                // own changes. Earlier statements in the same transaction stay.
                return "UPDATE OR ABORT `videos` SET `external_id` = ?,`link` = ?,`title` = ?,`thumb` = ?,`thumb_color` = ?,`views` = ?,`likes` = ?,`date` = ?,`video_id` = ?,`video_url` = ?,`formatted_date` = ?,`is_liked` = ?,`is_new` = ? WHERE `external_id` = ?";
            }

            @Override
            public void d(r.x.a.f.f statement, Video value) {
                final long _tmp;
                _tmp = value.getExternalId();
                // external_id is bound at position 1 as the new value and again at position 14 for
                // the WHERE match. Both come from the same getter, so the key is rewritten with
                // itself.
                statement.f.bindLong(1, _tmp);
                if (value.getLink() == null) {
                    statement.f.bindNull(2);
                } else {
                    final String _tmp_1;
                    _tmp_1 = value.getLink();
                    statement.f.bindString(2, _tmp_1);
                }
                if (value.getTitle() == null) {
                    statement.f.bindNull(3);
                } else {
                    final String _tmp_2;
                    _tmp_2 = value.getTitle();
                    statement.f.bindString(3, _tmp_2);
                }
                if (value.getThumb() == null) {
                    statement.f.bindNull(4);
                } else {
                    final String _tmp_3;
                    _tmp_3 = value.getThumb();
                    statement.f.bindString(4, _tmp_3);
                }
                if (value.getThumbColor() == null) {
                    statement.f.bindNull(5);
                } else {
                    final String _tmp_4;
                    _tmp_4 = value.getThumbColor();
                    statement.f.bindString(5, _tmp_4);
                }
                final long _tmp_5;
                _tmp_5 = value.getViews();
                statement.f.bindLong(6, _tmp_5);
                final long _tmp_6;
                _tmp_6 = value.getLikes();
                statement.f.bindLong(7, _tmp_6);
                if (value.getDate() == null) {
                    statement.f.bindNull(8);
                } else {
                    final String _tmp_7;
                    _tmp_7 = value.getDate();
                    statement.f.bindString(8, _tmp_7);
                }
                if (value.getVideoId() == null) {
                    statement.f.bindNull(9);
                } else {
                    final String _tmp_8;
                    _tmp_8 = value.getVideoId();
                    statement.f.bindString(9, _tmp_8);
                }
                if (value.getVideoUrl() == null) {
                    statement.f.bindNull(10);
                } else {
                    final String _tmp_9;
                    _tmp_9 = value.getVideoUrl();
                    statement.f.bindString(10, _tmp_9);
                }
                if (value.getFormattedDate() == null) {
                    statement.f.bindNull(11);
                } else {
                    final String _tmp_10;
                    _tmp_10 = value.getFormattedDate();
                    statement.f.bindString(11, _tmp_10);
                }
                final int _tmp_11;
                _tmp_11 = value.isLiked() ? 1 : 0;
                statement.f.bindLong(12, _tmp_11);
                final int _tmp_12;
                _tmp_12 = value.isNew() ? 1 : 0;
                statement.f.bindLong(13, _tmp_12);
                final long _tmp_13;
                _tmp_13 = value.getExternalId();
                statement.f.bindLong(14, _tmp_13);
            }
        };
        this.deleteStatement = new r.v.s_2(database) {

            @Override
            public String b() {
                // Removes every video row.
                final String _query = "DELETE FROM videos";
                return _query;
            }
        };

        new r.v.s_2(database) {
            @Override
            public String b() {
                return "UPDATE videos SET is_new = 0, views = views + 1 WHERE external_id = ?";
            }
        };
    }

    public List<Long> insertVideos(List<Video> videos) {
        // The steps run in this order: b(), then c(), then the insert. l() runs only if the insert
        // returns, and g() runs in finally whether or not the insert threw.
        this.database.b();
        this.database.c();
        try {
            // The list comes straight from the insertion adapter and is returned only after l()
            // has run.
            List<Long> _result = this.insertionAdapter.g(videos);
            this.database.l();
            return _result;
        } finally {
            this.database.g();
        }
    }
}
