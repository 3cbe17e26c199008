/*
 * Writes a news item's liked flag and a like-count value into the row with a given external id.
 * The write uses the news DAO's shared update statement inside a transaction and returns the
 * number of rows changed.
 */
package app.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class UpdateNewsLikeTask implements Callable<Integer> {
    public final NewsDaoImpl newsDao;

    public final boolean liked;
    public final int likesDelta;
    public final int externalId;

    public UpdateNewsLikeTask(NewsDaoImpl newsDao, boolean liked, int likesDelta, int externalId) {
        this.newsDao = newsDao;
        this.liked = liked;
        this.likesDelta = likesDelta;
        this.externalId = externalId;
    }

    @Override
    public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = newsDao.updateLikedStatement.acquire();
        int _argIndex = 1;
        // Placeholders are filled by position, so the order flag, delta, id must match the DAO's
        // statement; true binds as 1 and false as 0.
        _stmt.bindLong(_argIndex, liked ? 1L : 0L);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, likesDelta);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, externalId);

        newsDao.database.beginTransaction();
        try {
            // The result starts at 0 and adds the rows the update changed, so an id with no
            // matching row returns 0 rather than failing.
            int _result = 0;
            _result += _stmt.executeUpdateDelete();
            newsDao.database.setTransactionSuccessful();
            return _result;
        } finally {
            // The transaction is ended before the shared statement is released, so a failed update
            // rolls back and the statement is still returned for reuse.
            newsDao.database.endTransaction();
            newsDao.updateLikedStatement.release(_stmt);
        }
    }
}
