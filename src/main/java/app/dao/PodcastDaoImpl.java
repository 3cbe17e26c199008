package app.dao;

import android.database.Cursor;

import com.brasania.kissfm.models.Podcast;

import java.util.ArrayList;
import java.util.List;

import app.analytics.Analytics;
import r.t.n;
import r.v.b;
import r.v.c;
import r.v.j;
import r.v.m;
import r.v.s_2;
import r.x.a.f.f;

/**
 * Each statement here binds its parameters in the order of the placeholders in its SQL. Reordering
 * either side silently shifts values into the wrong columns.
 */
public final class PodcastDaoImpl implements NewsDao3 {
    public final j database;
    public final c<Podcast> insertionAdapter;
    public final b<Podcast> updateAdapter;
    public final s_2 clearStatement;
    public final s_2 updateLikedStatement;
    public final s_2 incrementPlayedStatement;
    public final s_2 updateDownloadStatement;
    public final s_2 markDownloadedStatement;
    public final s_2 updateStateStatement;

    public PodcastDaoImpl(j database) {
        this.database = database;
        this.insertionAdapter = new c<Podcast>(database) {
            @Override
            public String b() {
                // With OR IGNORE, a podcast that conflicts with an existing row leaves that row
                // untouched. Counters and download state already stored are therefore not
                // overwritten by a fresh insert.
                return "INSERT OR IGNORE INTO `podcasts` (`link`,`liked`,`played`,`downloaded`,`updated`,`is_new`,`is_liked`,`date_ts`,`image`,`name`,`artist`,`image_color`,`external_id`,`duration`,`state`,`size`,`path`,`downloadId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void d(f stmt, Podcast value) {
                if (value.getLink() == null) {
                    stmt.f.bindNull(1);
                } else {
                    stmt.f.bindString(1, value.getLink());
                }
                stmt.f.bindLong(2, value.getLiked());
                stmt.f.bindLong(3, value.getPlayed());
                stmt.f.bindLong(4, value.getDownloaded());
                stmt.f.bindLong(5, value.getUpdated());
                final int _tmp = value.isNew() ? 1 : 0;
                stmt.f.bindLong(6, _tmp);
                final int _tmp_1 = value.isLiked() ? 1 : 0;
                stmt.f.bindLong(7, _tmp_1);
                stmt.f.bindLong(8, value.getDateTs());
                if (value.getImage() == null) {
                    stmt.f.bindNull(9);
                } else {
                    stmt.f.bindString(9, value.getImage());
                }
                if (value.getName() == null) {
                    stmt.f.bindNull(10);
                } else {
                    stmt.f.bindString(10, value.getName());
                }
                if (value.getArtist() == null) {
                    stmt.f.bindNull(11);
                } else {
                    stmt.f.bindString(11, value.getArtist());
                }
                if (value.getImageColor() == null) {
                    stmt.f.bindNull(12);
                } else {
                    stmt.f.bindString(12, value.getImageColor());
                }
                stmt.f.bindLong(13, value.getExternalId());
                stmt.f.bindLong(14, value.getDuration());
                final String _tmp_2 = Converters.stateToString(value.getState());
                if (_tmp_2 == null) {
                    stmt.f.bindNull(15);
                } else {
                    stmt.f.bindString(15, _tmp_2);
                }
                stmt.f.bindLong(16, value.getSize());
                if (value.getPath() == null) {
                    stmt.f.bindNull(17);
                } else {
                    stmt.f.bindString(17, value.getPath());
                }
                stmt.f.bindLong(18, value.getDownloadId());
            }
        };
        this.updateAdapter = new b<Podcast>(database) {
            @Override
            public String b() {
                // Rows are matched by link, not by external_id. Position 19 repeats the link bound
                // at position 1.
                return "UPDATE OR ABORT `podcasts` SET `link` = ?,`liked` = ?,`played` = ?,`downloaded` = ?,`updated` = ?,`is_new` = ?,`is_liked` = ?,`date_ts` = ?,`image` = ?,`name` = ?,`artist` = ?,`image_color` = ?,`external_id` = ?,`duration` = ?,`state` = ?,`size` = ?,`path` = ?,`downloadId` = ? WHERE `link` = ?";
            }

            @Override
            public void d(f stmt, Podcast value) {
                if (value.getLink() == null) {
                    stmt.f.bindNull(1);
                } else {
                    stmt.f.bindString(1, value.getLink());
                }
                stmt.f.bindLong(2, value.getLiked());
                stmt.f.bindLong(3, value.getPlayed());
                stmt.f.bindLong(4, value.getDownloaded());
                stmt.f.bindLong(5, value.getUpdated());
                final int _tmp = value.isNew() ? 1 : 0;
                stmt.f.bindLong(6, _tmp);
                final int _tmp_1 = value.isLiked() ? 1 : 0;
                stmt.f.bindLong(7, _tmp_1);
                stmt.f.bindLong(8, value.getDateTs());
                if (value.getImage() == null) {
                    stmt.f.bindNull(9);
                } else {
                    stmt.f.bindString(9, value.getImage());
                }
                if (value.getName() == null) {
                    stmt.f.bindNull(10);
                } else {
                    stmt.f.bindString(10, value.getName());
                }
                if (value.getArtist() == null) {
                    stmt.f.bindNull(11);
                } else {
                    stmt.f.bindString(11, value.getArtist());
                }
                if (value.getImageColor() == null) {
                    stmt.f.bindNull(12);
                } else {
                    stmt.f.bindString(12, value.getImageColor());
                }
                stmt.f.bindLong(13, value.getExternalId());
                stmt.f.bindLong(14, value.getDuration());
                final String _tmp_2 = Converters.stateToString(value.getState());
                if (_tmp_2 == null) {
                    stmt.f.bindNull(15);
                } else {
                    stmt.f.bindString(15, _tmp_2);
                }
                stmt.f.bindLong(16, value.getSize());
                if (value.getPath() == null) {
                    stmt.f.bindNull(17);
                } else {
                    stmt.f.bindString(17, value.getPath());
                }
                stmt.f.bindLong(18, value.getDownloadId());
                // A null link is bound as NULL, and link = NULL matches no row in SQL. A podcast
                // without a link is therefore never updated here.
                if (value.getLink() == null) {
                    stmt.f.bindNull(19);
                } else {
                    stmt.f.bindString(19, value.getLink());
                }
            }
        };
        this.clearStatement = new s_2(database) {
            @Override
            public String b() {
                final String _query = "DELETE FROM podcasts";
                return _query;
            }
        };
        this.updateLikedStatement = new s_2(database) {
            @Override
            public String b() {
                // liked is a running counter changed by the given delta; for example, liked 5 with
                // a delta of -1 becomes 4. is_liked is set separately to the given flag.
                final String _query = "UPDATE podcasts SET is_liked = ?, liked = liked + ? WHERE external_id = ?";
                return _query;
            }
        };
        this.incrementPlayedStatement = new s_2(database) {
            @Override
            public String b() {
                // Each play adds one (for example, played 2 becomes 3) and clears the new flag.
                final String _query = "UPDATE podcasts SET played = played + 1, is_new = 0 WHERE external_id = ?";
                return _query;
            }
        };
        this.updateDownloadStatement = new s_2(database) {
            @Override
            public String b() {
                final String _query = "UPDATE podcasts SET state = ?, downloadId = ?, path = ?, size = ? WHERE external_id = ?";
                return _query;
            }
        };
        this.markDownloadedStatement = new s_2(database) {
            @Override
            public String b() {
                // downloaded counts completions, so calling this twice for one podcast adds 2.
                final String _query = "UPDATE podcasts SET state = ?, downloaded = downloaded + 1, path = ?, size = ? WHERE external_id = ?";
                return _query;
            }
        };
        this.updateStateStatement = new s_2(database) {
            @Override
            public String b() {
                // This works as a compare-and-set. The update applies only while the row is still
                // in the expected state given as the last parameter, so a row whose state changed
                // in the meantime is left alone.
                final String _query = "UPDATE podcasts SET state = ?, path = ?, size = ? WHERE external_id = ? AND state = ?";
                return _query;
            }
        };
    }

    @Override
    public void markDownloaded(int id, Podcast.State state, String path, long size) {
        database.b();
        final f _stmt = markDownloadedStatement.a();
        // A null from the converter is bound as NULL.
        final String _tmp = Converters.stateToString(state);
        if (_tmp == null) {
            _stmt.f.bindNull(1);
        } else {
            _stmt.f.bindString(1, _tmp);
        }
        if (path == null) {
            _stmt.f.bindNull(2);
        } else {
            _stmt.f.bindString(2, path);
        }
        _stmt.f.bindLong(3, size);
        _stmt.f.bindLong(4, id);
        database.c();
        try {
            // The statement runs inside the transaction bracket. g() in finally ends the
            // transaction whether or not c() throws.
            _stmt.c();
            database.l();
        } finally {
            database.g();
            // release the shared statement so it can be reused
            if (_stmt == markDownloadedStatement.c) {
                markDownloadedStatement.a.set(false);
            }
        }
    }

    public List<Podcast> getAllPodcasts() {
        // This keeps podcasts whose state is not NETWORK, plus any liked or new ones regardless of
        // state. The 0 means the query takes no arguments.
        final m _statement = m.g("SELECT * FROM podcasts WHERE state != 'NETWORK' OR is_liked = 1 OR is_new = 1", 0);
        database.b();
        final Cursor _cursor = r.v.w.b.b(database, _statement, false, null);
        try {
            final int _cursorIndexOfLink = n.r0(_cursor, "link");
            final int _cursorIndexOfLiked = n.r0(_cursor, "liked");
            final int _cursorIndexOfPlayed = n.r0(_cursor, "played");
            final int _cursorIndexOfDownloaded = n.r0(_cursor, "downloaded");
            final int _cursorIndexOfUpdated = n.r0(_cursor, "updated");
            final int _cursorIndexOfIsNew = n.r0(_cursor, "is_new");
            final int _cursorIndexOfIsLiked = n.r0(_cursor, "is_liked");
            final int _cursorIndexOfDateTs = n.r0(_cursor, "date_ts");
            final int _cursorIndexOfImage = n.r0(_cursor, "image");
            final int _cursorIndexOfName = n.r0(_cursor, "name");
            final int _cursorIndexOfArtist = n.r0(_cursor, "artist");
            final int _cursorIndexOfImageColor = n.r0(_cursor, "image_color");
            final int _cursorIndexOfExternalId = n.r0(_cursor, "external_id");
            final int _cursorIndexOfDuration = n.r0(_cursor, "duration");
            final int _cursorIndexOfState = n.r0(_cursor, "state");
            final int _cursorIndexOfSize = n.r0(_cursor, "size");
            final int _cursorIndexOfPath = n.r0(_cursor, "path");
            final int _cursorIndexOfDownloadId = n.r0(_cursor, "downloadId");
            final List<Podcast> _result = new ArrayList<Podcast>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Podcast _item = new Podcast();
                _item.setLink(_cursor.getString(_cursorIndexOfLink));
                _item.setLiked(_cursor.getInt(_cursorIndexOfLiked));
                _item.setPlayed(_cursor.getInt(_cursorIndexOfPlayed));
                _item.setDownloaded(_cursor.getInt(_cursorIndexOfDownloaded));
                // updated, date_ts, duration, size and downloadId are read with getLong. Reading
                // them with getInt would cut off values above the int range.
                _item.setUpdated(_cursor.getLong(_cursorIndexOfUpdated));
                final int _tmpIsNew;
                _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew);
                // Flags are stored as integers, and any nonzero value reads as true.
                _item.setNew(_tmpIsNew != 0);
                final int _tmpIsLiked;
                _tmpIsLiked = _cursor.getInt(_cursorIndexOfIsLiked);
                _item.setLiked(_tmpIsLiked != 0);
                _item.setDateTs(_cursor.getLong(_cursorIndexOfDateTs));
                _item.setImage(_cursor.getString(_cursorIndexOfImage));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setArtist(_cursor.getString(_cursorIndexOfArtist));
                _item.setImageColor(_cursor.getString(_cursorIndexOfImageColor));
                _item.setExternalId(_cursor.getInt(_cursorIndexOfExternalId));
                _item.setDuration(_cursor.getLong(_cursorIndexOfDuration));
                // The stored state string goes back through Converters, the inverse of the
                // stateToString used when writing.
                _item.setState(Converters.stateFromString(_cursor.getString(_cursorIndexOfState)));
                _item.setSize(_cursor.getLong(_cursorIndexOfSize));
                _item.setPath(_cursor.getString(_cursorIndexOfPath));
                _item.setDownloadId(_cursor.getLong(_cursorIndexOfDownloadId));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released even if mapping a row throws.
            _cursor.close();
            _statement.r();
        }
    }

    @Override
    public List<Long> insertAll(List<Podcast> podcasts) {
        database.b();
        database.c();
        try {
            // All podcasts are inserted under one transaction, and l() is reached only after every
            // insert has returned.
            List<Long> _result = insertionAdapter.g(podcasts);
            database.l();
            return _result;
        } finally {
            database.g();
        }
    }

    @Override
    public int updateDownloadState(int id, Podcast.State state, long downloadId, String path,
            long size) {
        database.b();
        final f _stmt = updateDownloadStatement.a();
        final String _tmp = Converters.stateToString(state);
        if (_tmp == null) {
            _stmt.f.bindNull(1);
        } else {
            _stmt.f.bindString(1, _tmp);
        }
        // The order here differs from markDownloaded: downloadId is at position 2, path at 3, size
        // at 4 and id at 5.
        _stmt.f.bindLong(2, downloadId);
        if (path == null) {
            _stmt.f.bindNull(3);
        } else {
            _stmt.f.bindString(3, path);
        }
        _stmt.f.bindLong(4, size);
        _stmt.f.bindLong(5, id);
        database.c();
        try {
            // The value from c() is returned unchanged.
            final int _result = _stmt.c();
            database.l();
            return _result;
        } finally {
            database.g();
            // release the shared statement so it can be reused
            if (_stmt == updateDownloadStatement.c) {
                updateDownloadStatement.a.set(false);
            }
        }
    }

    @Override
    public void updateAll(List<Podcast> podcasts) {
        database.c();
        try {
            // Whatever Analytics.updatePodcasts writes through this DAO is committed only if it
            // returns without throwing.
            Analytics.updatePodcasts(this, podcasts);
            database.l();
        } finally {
            database.g();
        }
    }
}
