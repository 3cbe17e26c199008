/*
 * Keeps counters in the statistics table, each row matched by an external_id together with source
 * and type enum names stored as text. A row can be inserted while skipping conflicts, or counted
 * up by one in place. The whole table can be read back as an RxJava Single, and rows can be
 * deleted by a list of ids. The combined insert is left to the interface's default body, run
 * inside one transaction.
 */
package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Single;
import java.util.List;

import com.brasania.kissfm.models.Statistics;

public final class StatisticsDaoImpl implements StatisticsDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<Statistics> __insertionAdapterOfStatistics;
    public final SharedSQLiteStatement incrementStatement;

    public StatisticsDaoImpl(RoomDatabase database) {
        this.database = database;
        this.__insertionAdapterOfStatistics = new EntityInsertionAdapter<Statistics>(database) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL so the database assigns one. OR IGNORE turns a
                // conflicting insert into a no-op, for which insertAndReturnId reports -1.
                return "INSERT OR IGNORE INTO `statistics` (`id`,`type`,`source`,`count`,`external_id`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Statistics value) {
                statement.bindLong(1, value.getId());
                Statistics.Type type = value.getType();
                // Enum values are stored by name(), the same text increment() binds for source and
                // type, so both methods match rows by the same strings.
                String typeName = type.name();
                if (typeName == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, typeName);
                }
                Statistics.Source source = value.getSource();
                String sourceName = source.name();
                if (sourceName == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, sourceName);
                }
                statement.bindLong(4, value.getCount());
                statement.bindLong(5, value.getExternalId());
            }
        };
        this.incrementStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // A row changes only when all three keys match; with count at 3, one call leaves
                // it at 4.
                return "UPDATE statistics SET count = count + 1 WHERE external_id = ? AND source = ? AND type = ?";
            }
        };
    }

    @Override
    public void insert(Statistics statistics) {
        this.database.beginTransaction();
        try {
            // Delegated to the interface's default body; an exception from it skips
            // setTransactionSuccessful() but endTransaction() still runs.
            StatisticsDao.DefaultImpls.insert(this, statistics);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long insertOrIgnore(Statistics statistics) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            long _result = this.__insertionAdapterOfStatistics.insertAndReturnId(statistics);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int increment(int externalId, Statistics.Source source, Statistics.Type type) {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is bound before the transaction opens and returned with release()
        // after it ends.
        final SupportSQLiteStatement _stmt = this.incrementStatement.acquire();
        _stmt.bindLong(1, externalId);
        _stmt.bindString(2, source.name());
        _stmt.bindString(3, type.name());
        this.database.beginTransaction();
        try {
            // Number of rows matched. 0 means no counter exists yet for this triple, and nothing
            // is inserted here in that case.
            final int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.incrementStatement.release(_stmt);
        }
    }

    @Override
    public Single<List<Statistics>> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM statistics", 0);
        // StatisticsQuery takes ownership of the acquired query; the Single runs it when
        // subscribed.
        return RxRoom.createSingle(new StatisticsQuery(this, _statement));
    }

    @Override
    public void deleteByIds(List<Integer> ids) {
        this.database.assertNotSuspendingTransaction();
        // The SQL is built per call because the placeholder count follows the list size: three ids
        // give DELETE FROM statistics WHERE id IN (?,?,?).
        final StringBuilder _sql = StringUtil.newStringBuilder();
        _sql.append("DELETE FROM statistics WHERE id IN (");
        StringUtil.appendPlaceholders(_sql, ids.size());
        _sql.append(")");
        // Compiled directly rather than through a SharedSQLiteStatement, since the text varies
        // from call to call.
        final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql.toString());
        // Binds each id in list order to placeholders 1 to n.
        SimpleSQLiteQuery.bind(_stmt, ids.toArray());
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
