/*
 * Stores and reads stream rows through Room. An insertion adapter and a shared delete statement
 * are built once in the constructor over the given database, and each write runs inside its own
 * transaction. saveStreams wraps the interface's default saveStreams in one outer transaction.
 * getAll exposes the table as a Flowable that re-runs StreamQuery when the streams table changes.
 */
package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Flowable;
import java.util.List;

import com.brasania.kissfm.models.Stream;

@SuppressWarnings("unchecked")
public final class StreamDaoImpl implements StreamDao {

    public final RoomDatabase database;

    public final EntityInsertionAdapter<Stream> insertionAdapter;

    public final SharedSQLiteStatement deleteStatement;

    public StreamDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Stream>(database) {

            @Override
            public String createQuery() {
                // OR IGNORE makes SQLite skip a row that breaks a uniqueness or primary-key
                // constraint instead of failing the insert.
                return "INSERT OR IGNORE INTO `streams` (`id`,`url`,`bitrate`,`target`,`hd`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Stream value) {
                // Indexes 1 to 5 follow the column order in the INSERT text; a null id is bound as
                // SQL NULL rather than unboxed.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    final long _tmp;
                    _tmp = value.getId();
                    statement.bindLong(1, _tmp);
                }
                if (value.getUrl() == null) {
                    statement.bindNull(2);
                } else {
                    final String _tmp_1;
                    _tmp_1 = value.getUrl();
                    statement.bindString(2, _tmp_1);
                }
                final long _tmp_2;
                _tmp_2 = value.getBitrate();
                statement.bindLong(3, _tmp_2);
                if (value.getTarget() == null) {
                    statement.bindNull(4);
                } else {
                    final String _tmp_3;
                    _tmp_3 = value.getTarget();
                    statement.bindString(4, _tmp_3);
                }
                final int _tmp_4;
                // hd is stored as 1 for true and 0 for false.
                _tmp_4 = value.getHd() ? 1 : 0;
                statement.bindLong(5, _tmp_4);
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                final String _query = "DELETE FROM streams";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(List<Stream> streams) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // All streams in the list are inserted inside one transaction, so a failure partway
            // rolls back the earlier rows.
            insertionAdapter.insert(streams);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void clear() {
        database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally, after
        // endTransaction(), even if the delete throws.
        final SupportSQLiteStatement _stmt = deleteStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteStatement.release(_stmt);
        }
    }

    @Override
    public void saveStreams(List<Stream> streams) {
        database.beginTransaction();
        try {
            // Calls made back into this DAO from the default implementation open transactions that
            // nest inside this one, so nothing commits unless this outer transaction is marked
            // successful.
            StreamDao.DefaultImpls.saveStreams(this, streams);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Flowable<List<Stream>> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM streams", 0);
        return RxRoom.createFlowable(database, false, new String[] {"streams"}, new StreamQuery(this, _statement));
    }
}
