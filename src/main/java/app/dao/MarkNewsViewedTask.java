/*
 * Marks one news row as viewed by running the news DAO's shared update statement for an external
 * id inside a transaction, and returns how many rows the update changed.
 */
package app.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public class MarkNewsViewedTask implements Callable<Integer> {
    public final NewsDaoImpl newsDao;

    public final int externalId;

    public MarkNewsViewedTask(NewsDaoImpl newsDao, int externalId) {
        this.newsDao = newsDao;
        this.externalId = externalId;
    }

    @Override
    public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = newsDao.updateViewedStatement.acquire();
        int _argIndex = 1;

        // The statement has a single placeholder at index 1; the int id is widened to a long.
        _stmt.bindLong(_argIndex, externalId);
        newsDao.database.beginTransaction();
        try {
            final Integer _result = _stmt.executeUpdateDelete();
            newsDao.database.setTransactionSuccessful();
            return _result;
        } finally {
            // Ending the transaction first rolls back a failed update, since
            // setTransactionSuccessful was skipped. The shared statement is then released either
            // way.
            newsDao.database.endTransaction();
            newsDao.updateViewedStatement.release(_stmt);
        }
    }
}
