/*
 * Persists and queries videos through Room. The constructor builds an insertion adapter, an update
 * adapter keyed on external_id and a shared delete statement over the given database, and the
 * methods use them inside transactions. Reads come back either as a paging DataSource.Factory over
 * all videos or as an Observable of the newest fifty that re-emits when the videos table changes.
 * deleteWithStartDate compiles its own statement on each call because its SQL depends on how many
 * ids it gets.
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Observable;

import com.brasania.kissfm.models.Video;

import java.util.List;

@SuppressWarnings("unchecked")
public final class VideoDaoImpl implements VideoDao {

    public final RoomDatabase database;

    public final EntityInsertionAdapter<Video> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<Video> updateAdapter;

    public final SharedSQLiteStatement deleteStatement;

    public VideoDaoImpl(RoomDatabase database) {
        this.database = database;
        // The insert adapter binds a Video to thirteen parameters. The update adapter below
        // repeats the same thirteen bindings in the same order, so a new column has to be added to
        // both.
        this.insertionAdapter = new EntityInsertionAdapter<Video>(database) {

            @Override
            public String createQuery() {
                // OR IGNORE makes SQLite drop a row that breaks a uniqueness or key constraint
                // instead of failing the batch, and the existing row is left unchanged.
                return "INSERT OR IGNORE INTO `videos` (`external_id`,`link`,`title`,`thumb`,`thumb_color`,`views`,`likes`,`date`,`video_id`,`video_url`,`formatted_date`,`is_liked`,`is_new`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Video value) {
                // Parameter indexes are 1-based and follow the column list: external_id is 1,
                // formatted_date is 11 and is_new is 13.
                final long _tmp;
                _tmp = value.getExternalId();
                statement.bindLong(1, _tmp);
                // Each nullable string is bound with bindNull when absent rather than being passed
                // to bindString.
                if (value.getLink() == null) {
                    statement.bindNull(2);
                } else {
                    final String _tmp_1;
                    _tmp_1 = value.getLink();
                    statement.bindString(2, _tmp_1);
                }
                if (value.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    final String _tmp_2;
                    _tmp_2 = value.getTitle();
                    statement.bindString(3, _tmp_2);
                }
                if (value.getThumb() == null) {
                    statement.bindNull(4);
                } else {
                    final String _tmp_3;
                    _tmp_3 = value.getThumb();
                    statement.bindString(4, _tmp_3);
                }
                if (value.getThumbColor() == null) {
                    statement.bindNull(5);
                } else {
                    final String _tmp_4;
                    _tmp_4 = value.getThumbColor();
                    statement.bindString(5, _tmp_4);
                }
                final long _tmp_5;
                _tmp_5 = value.getViews();
                statement.bindLong(6, _tmp_5);
                final long _tmp_6;
                _tmp_6 = value.getLikes();
                statement.bindLong(7, _tmp_6);
                if (value.getDate() == null) {
                    statement.bindNull(8);
                } else {
                    final String _tmp_7;
                    _tmp_7 = value.getDate();
                    statement.bindString(8, _tmp_7);
                }
                if (value.getVideoId() == null) {
                    statement.bindNull(9);
                } else {
                    final String _tmp_8;
                    _tmp_8 = value.getVideoId();
                    statement.bindString(9, _tmp_8);
                }
                if (value.getVideoUrl() == null) {
                    statement.bindNull(10);
                } else {
                    final String _tmp_9;
                    _tmp_9 = value.getVideoUrl();
                    statement.bindString(10, _tmp_9);
                }
                if (value.getFormattedDate() == null) {
                    statement.bindNull(11);
                } else {
                    final String _tmp_10;
                    _tmp_10 = value.getFormattedDate();
                    statement.bindString(11, _tmp_10);
                }
                final int _tmp_11;
                // Booleans are stored as integers: true binds 1 and false binds 0.
                _tmp_11 = value.isLiked() ? 1 : 0;
                statement.bindLong(12, _tmp_11);
                final int _tmp_12;
                _tmp_12 = value.isNew() ? 1 : 0;
                statement.bindLong(13, _tmp_12);
            }
        };
        // The update adapter rewrites every column of the row whose external_id matches the
        // Video's own.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Video>(database) {

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation abort this statement and raise an error
                // instead of being ignored; the fourteenth placeholder is the WHERE key.
                return "UPDATE OR ABORT `videos` SET `external_id` = ?,`link` = ?,`title` = ?,`thumb` = ?,`thumb_color` = ?,`views` = ?,`likes` = ?,`date` = ?,`video_id` = ?,`video_url` = ?,`formatted_date` = ?,`is_liked` = ?,`is_new` = ? WHERE `external_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Video value) {
                final long _tmp;
                _tmp = value.getExternalId();
                statement.bindLong(1, _tmp);
                if (value.getLink() == null) {
                    statement.bindNull(2);
                } else {
                    final String _tmp_1;
                    _tmp_1 = value.getLink();
                    statement.bindString(2, _tmp_1);
                }
                if (value.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    final String _tmp_2;
                    _tmp_2 = value.getTitle();
                    statement.bindString(3, _tmp_2);
                }
                if (value.getThumb() == null) {
                    statement.bindNull(4);
                } else {
                    final String _tmp_3;
                    _tmp_3 = value.getThumb();
                    statement.bindString(4, _tmp_3);
                }
                if (value.getThumbColor() == null) {
                    statement.bindNull(5);
                } else {
                    final String _tmp_4;
                    _tmp_4 = value.getThumbColor();
                    statement.bindString(5, _tmp_4);
                }
                final long _tmp_5;
                _tmp_5 = value.getViews();
                statement.bindLong(6, _tmp_5);
                final long _tmp_6;
                _tmp_6 = value.getLikes();
                statement.bindLong(7, _tmp_6);
                if (value.getDate() == null) {
                    statement.bindNull(8);
                } else {
                    final String _tmp_7;
                    _tmp_7 = value.getDate();
                    statement.bindString(8, _tmp_7);
                }
                if (value.getVideoId() == null) {
                    statement.bindNull(9);
                } else {
                    final String _tmp_8;
                    _tmp_8 = value.getVideoId();
                    statement.bindString(9, _tmp_8);
                }
                if (value.getVideoUrl() == null) {
                    statement.bindNull(10);
                } else {
                    final String _tmp_9;
                    _tmp_9 = value.getVideoUrl();
                    statement.bindString(10, _tmp_9);
                }
                if (value.getFormattedDate() == null) {
                    statement.bindNull(11);
                } else {
                    final String _tmp_10;
                    _tmp_10 = value.getFormattedDate();
                    statement.bindString(11, _tmp_10);
                }
                final int _tmp_11;
                _tmp_11 = value.isLiked() ? 1 : 0;
                statement.bindLong(12, _tmp_11);
                final int _tmp_12;
                _tmp_12 = value.isNew() ? 1 : 0;
                statement.bindLong(13, _tmp_12);
                final long _tmp_13;
                // Parameter 14 repeats the external id for the WHERE clause, so a Video updates
                // the row with its own key; for external id 42, both index 1 and index 14 get 42.
                _tmp_13 = value.getExternalId();
                statement.bindLong(14, _tmp_13);
            }
        };
        // A DELETE without WHERE clears every video row.
        this.deleteStatement = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                final String _query = "DELETE FROM videos";
                return _query;
            }
        };

        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE videos SET is_new = 0, views = views + 1 WHERE external_id = ?";
            }
        };
    }

    @Override
    public List<Long> insertVideos(List<Video> videos) {
        // The steps run in this order: the suspending-transaction check, beginTransaction(), then the
        // insert. setTransactionSuccessful() runs only if the insert returns, and endTransaction() runs
        // in finally whether or not the insert threw.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The list comes straight from the insertion adapter and is returned only after
            // setTransactionSuccessful() has run.
            List<Long> _result = this.insertionAdapter.insertAndReturnIdsList(videos);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public DataSource.Factory<Integer, Video> findAll() {
        // Each call acquires a fresh query for the factory. date DESC puts the highest date value
        // first, and because dates are bound as strings, the values compare as text.
        return new VideoDataSourceFactory(this, RoomSQLiteQuery.acquire("SELECT * FROM videos ORDER BY date DESC", 0));
    }

    @Override
    public Observable<List<Video>> latestVideos() {
        // LIMIT 50 keeps only the fifty rows with the highest date. The Observable re-runs
        // VideoListQuery whenever Room reports a change to the videos table.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM videos ORDER BY date DESC LIMIT 50", 0);
        return RxRoom.createObservable(database, false, new String[] {"videos"}, new VideoListQuery(this, _statement));
    }

    @Override
    public void deleteWithStartDate(List<Integer> ids, String startDate) {
        // This fails fast if called from inside a suspending Room transaction, before any SQL is
        // built.
        this.database.assertNotSuspendingTransaction();
        // The SQL is built on each call because the IN list needs one placeholder per id: three
        // ids give IN (?,?,?), and startDate goes to index 4.
        final StringBuilder _sql = StringUtil.newStringBuilder();
        _sql.append("DELETE FROM videos WHERE external_id IN (");
        StringUtil.appendPlaceholders(_sql, ids.size());
        // SQLite's DATE() normalizes startDate to YYYY-MM-DD text, which is then compared as text
        // with the stored date; if startDate cannot be parsed, DATE() yields NULL and no row
        // matches.
        _sql.append(") AND date >= DATE(?)");
        // The statement is compiled fresh rather than shared, since its text changes with the id
        // count.
        final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql.toString());
        // The ids are bound to indexes 1 through ids.size() in list order; with an empty list none
        // are bound, and startDate lands at index 1.
        SimpleSQLiteQuery.bind(_stmt, ids.toArray());
        _stmt.bindString(ids.size() + 1, startDate);
        this.database.beginTransaction();
        try {
            // Only rows whose id is in the list and whose date is on or after the start date are
            // removed, and the delete runs inside a transaction.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            // endTransaction() in finally commits when the delete succeeded and rolls back
            // otherwise.
            this.database.endTransaction();
        }
    }
}
