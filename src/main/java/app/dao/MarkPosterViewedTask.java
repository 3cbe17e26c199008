/*
 * Marks one poster row as viewed by running the poster DAO's shared update statement for an
 * external id inside a transaction, and returns the number of rows changed.
 */
package app.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public class MarkPosterViewedTask implements Callable<Integer> {
    public final PosterDaoImpl posterDao;
	public final int externalId;

    public MarkPosterViewedTask(PosterDaoImpl posterDao, int externalId) {
        this.posterDao = posterDao;
		this.externalId = externalId;
    }

    @Override
    public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = posterDao.updateViewedStatement.acquire();
        int _argIndex = 1;

        // Only one placeholder exists, at index 1, and the int id is widened to a long for
        // binding.
        _stmt.bindLong(_argIndex, externalId);
        posterDao.database.beginTransaction();
        try {
            final Integer _result = _stmt.executeUpdateDelete();
            posterDao.database.setTransactionSuccessful();
            return _result;
        } finally {
            // If executeUpdateDelete threw, the transaction ends without being marked successful
            // and rolls back; the statement goes back to the DAO afterwards.
            posterDao.database.endTransaction();
            posterDao.updateViewedStatement.release(_stmt);
        }
    }
}
