/*
 * Stores chart entries in the charts table through Room. The constructor prepares a reusable
 * insert statement and two shared statements, and the write methods run them inside transactions.
 * Reads either run ChartListQuery directly on the calling thread or hand it to RxRoom, which
 * reruns it whenever the charts table changes. insert and replaceAll wrap all their rows or steps
 * in one transaction, so they commit as a whole.
 */
package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Observable;
import io.reactivex.Single;
import java.util.List;

import com.brasania.kissfm.models.Chart;


public final class ChartDaoImpl implements ChartDao {
    /**
     * ChartListQuery and LikeChartTask receive this DAO, so these public fields are visible to
     * them; every statement below is compiled against this database.
     */
    public final RoomDatabase database;
    public final EntityInsertionAdapter<Chart> insertionAdapter;
    /**
     * A SharedSQLiteStatement keeps one compiled statement for reuse; each acquire() must be
     * matched by release(), as deleteByType does in its finally block.
     */
    public final SharedSQLiteStatement deleteByTypeStatement;
    /**
     * Sets is_liked to 1 for one id; this statement has no form that sets the flag back to 0.
     */
    public final SharedSQLiteStatement updateLikedStatement;

    public ChartDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Chart>(database) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a row that conflicts with an existing key replaces that row.
                // Bind positions 1 to 12 follow this column list, so any column change needs the
                // same change in bind.
                return "INSERT OR REPLACE INTO `charts` (`is_liked`,`liked`,`played`,`position`,`type`,`link`,`positionChange`,`id`,`image`,`image_color`,`name`,`artist`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Chart value) {
                // SQLite has no boolean type, so the flag is stored as 1 or 0, which is what the
                // is_liked = 1 filter in findLiked tests for.
                final int _tmp = value.isLiked() ? 1 : 0;
                stmt.bindLong(1, _tmp);
                stmt.bindLong(2, value.getLiked());
                stmt.bindLong(3, value.getPlayed());
                stmt.bindLong(4, value.getPosition());
                // The enum is stored as the string Converters produces, and findLiked,
                // deleteByType and getCharts bind type through the same conversion, so stored and
                // queried values match.
                final String _tmp_1 = Converters.chartTypeToString(value.getType());
                // A null conversion result is stored as SQL NULL, and such a row never matches
                // type = ? in these queries because NULL never compares equal.
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_1);
                }
                if (value.getLink() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getLink());
                }
                stmt.bindLong(7, value.getPositionChange());
                stmt.bindLong(8, value.getId());
                if (value.getImage() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getImage());
                }
                if (value.getImageColor() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getImageColor());
                }
                if (value.getName() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getName());
                }
                if (value.getArtist() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getArtist());
                }
            }
        };
        this.deleteByTypeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM charts WHERE type = ?";
                return _query;
            }
        };
        this.updateLikedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE charts SET is_liked = 1 WHERE id = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(Chart... charts) {
        // Room's check that this blocking call is not made from inside a suspending transaction;
        // it throws if it is.
        database.assertNotSuspendingTransaction();
        // The whole array is inserted inside one transaction. endTransaction() runs in finally even
        // if a row fails, and setTransactionSuccessful() is reached only after every row is inserted.
        database.beginTransaction();
        try {
            // An empty array inserts nothing but still opens and commits a transaction.
            insertionAdapter.insert(charts);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<Chart> findLiked(Chart.Type type) {
        // Taken from Room's query pool with one bind slot, which receives the type string below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM charts WHERE type = ? AND is_liked = 1", 1);
        _statement.bindString(1, Converters.chartTypeToString(type));
        database.assertNotSuspendingTransaction();
        try {
            // call() runs the query on the calling thread; checked exceptions from it are wrapped
            // in RuntimeException, while unchecked ones pass through unchanged.
            return new ChartListQuery(this, _statement).call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int deleteByType(Chart.Type type) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteByTypeStatement.acquire();
        _stmt.bindString(1, Converters.chartTypeToString(type));
        database.beginTransaction();
        try {
            // The result is the number of rows deleted, 0 when no chart has that type.
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            // Release comes last in finally, so the shared statement is returned for reuse even
            // when the delete throws.
            deleteByTypeStatement.release(_stmt);
        }
    }

    @Override
    public void replaceAll(Chart.Type type, List<Chart> charts) {
        database.beginTransaction();
        try {
            // The interface's default body runs against this DAO inside the outer transaction, so
            // whatever it writes is committed together or rolled back together.
            ChartDao.DefaultImpls.replaceAll(this, type, charts);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Observable<List<Chart>> getCharts(Chart.Type type) {
        // Rows are ordered by position ascending, so list order follows each chart's position
        // value.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM charts WHERE type = ? ORDER BY position", 1);
        _statement.bindString(1, Converters.chartTypeToString(type));
        // RxRoom reruns the same ChartListQuery and emits a fresh list each time the charts table
        // is invalidated; false means the query is not wrapped in a transaction.
        return RxRoom.createObservable(database, false, new String[] {"charts"}, new ChartListQuery(this, _statement));
    }

    @Override
    public Single<Integer> like(int id) {
        // Nothing runs until subscription, and each subscriber runs LikeChartTask again; its
        // Integer result becomes the Single's value.
        return Single.fromCallable(new LikeChartTask(this, id));
    }
}
