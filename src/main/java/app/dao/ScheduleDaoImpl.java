/*
 * Keeps the schedules table. Batches of Schedule objects are inserted through a cached adapter,
 * and the table is emptied through a shared DELETE statement. Rows for one day are read back as an
 * RxJava Observable that watches the schedules table. Each committed write re-runs ScheduleQuery
 * and emits the fresh list to subscribers.
 */
package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Observable;
import java.util.List;

import com.brasania.kissfm.models.Schedule;

public final class ScheduleDaoImpl implements ScheduleDao {
    public final RoomDatabase database;
    public final SharedSQLiteStatement deleteAllStatement;
    public final EntityInsertionAdapter<Schedule> __insertionAdapterOfSchedule;

    public ScheduleDaoImpl(RoomDatabase database) {
        this.database = database;
        this.__insertionAdapterOfSchedule = new EntityInsertionAdapter<Schedule>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores NULL instead of an id of 0, so a new Schedule left at id 0
                // gets a key chosen by the database rather than colliding on 0. OR ABORT makes any
                // other key conflict throw.
                return "INSERT OR ABORT INTO `schedules` (`id`,`host`,`link`,`description`,`title`,`date`,`image`,`time`,`day`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Schedule value) {
                statement.bindLong(1, value.getId());
                if (value.getHost() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getHost());
                }
                if (value.getLink() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getLink());
                }
                if (value.getDescription() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getDescription());
                }
                if (value.getTitle() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getTitle());
                }
                if (value.getDate() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getDate());
                }
                if (value.getImage() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getImage());
                }
                if (value.getTime() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getTime());
                }
                if (value.getDay() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getDay());
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM schedules";
            }
        };
    }

    @Override
    public void insertAll(List<Schedule> schedules) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // A conflicting row throws before setTransactionSuccessful, so endTransaction rolls
            // back the rows already inserted from this batch. For three schedules with the second
            // clashing, none is kept.
            __insertionAdapterOfSchedule.insert(schedules);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void clear() {
        database.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released only after
        // endTransaction, so it is never handed back while still executing.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public void replaceAll(List<Schedule> schedules) {
        database.beginTransaction();
        try {
            // DAO calls made by the default body open nested transactions inside this one. If any
            // of them fails, the outer transaction is not marked successful and all their writes
            // roll back together.
            ScheduleDao.DefaultImpls.replaceAll(this, schedules);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Observable<List<Schedule>> findByDay(String day) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM schedules WHERE day = ?", 1);
        // The day is the only bind argument, matching the count of 1 passed to acquire.
        _statement.bindString(1, day);
        // inTransaction is false. From here on the query is owned by ScheduleQuery, which releases
        // it in its finalize().
        return RxRoom.createObservable(database, false, new String[] {"schedules"}, new ScheduleQuery(this, _statement));
    }
}
