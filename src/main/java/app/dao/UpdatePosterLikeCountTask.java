/*
 * Writes a poster's liked flag and a like-count value into the row with a given external id. The
 * write uses the poster DAO's shared update statement inside a transaction and returns how many
 * rows changed.
 */
package app.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class UpdatePosterLikeCountTask implements Callable<Integer> {
    public final PosterDaoImpl posterDao;

    public final boolean liked;
    public final int likesDelta;
    public final int externalId;

    public UpdatePosterLikeCountTask(PosterDaoImpl posterDao, boolean liked, int likesDelta, int externalId) {
        this.posterDao = posterDao;
        this.liked = liked;
        this.likesDelta = likesDelta;
        this.externalId = externalId;
    }

    @Override
    public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = posterDao.updateLikedStatement.acquire();
        int _argIndex = 1;
        // Binding is positional, so flag at 1, delta at 2 and id at 3 must line up with the
        // statement's placeholders; true binds as 1, false as 0.
        _stmt.bindLong(_argIndex, liked ? 1L : 0L);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, likesDelta);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, externalId);

        posterDao.database.beginTransaction();
        try {
            // The count starts at 0 and takes the rows changed, so an external id that matches no
            // poster returns 0.
            int _result = 0;
            _result += _stmt.executeUpdateDelete();
            posterDao.database.setTransactionSuccessful();
            return _result;
        } finally {
            // If the update throws, the transaction ends without success and rolls back; the
            // acquired statement is then handed back to the DAO either way.
            posterDao.database.endTransaction();
            posterDao.updateLikedStatement.release(_stmt);
        }
    }
}
