/*
 * Runs a like update on the podcasts table: binds liked as 1 or 0, likesDelta and externalId as
 * parameters 1 to 3 of the dao's shared statement, executes it in a transaction and returns the
 * changed row count.
 */
package app.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public class UpdatePodcastLikeTask implements Callable<Integer> {
    public final PodcastDaoImpl podcastDao;
	public final boolean liked;
	public final int likesDelta;
	public final int externalId;

    public UpdatePodcastLikeTask(PodcastDaoImpl podcastDao, boolean liked, int likesDelta, int externalId) {
        this.podcastDao = podcastDao;
		this.liked = liked;
		this.likesDelta = likesDelta;
		this.externalId = externalId;
    }

    @Override
    public Integer call() throws Exception {
        SupportSQLiteStatement _stmt = podcastDao.updateLikedStatement.acquire();
        _stmt.bindLong(1, liked ? 1L : 0L);
        _stmt.bindLong(2, likesDelta);
        _stmt.bindLong(3, externalId);
        podcastDao.database.beginTransaction();
        try {
            Integer _result = _stmt.executeUpdateDelete();
            podcastDao.database.setTransactionSuccessful();
            return _result;
        } finally {
            // If the update throws, the transaction ends unmarked and rolls back; the statement is
            // released either way so it can be acquired again.
            podcastDao.database.endTransaction();
            podcastDao.updateLikedStatement.release(_stmt);
        }
    }
}
