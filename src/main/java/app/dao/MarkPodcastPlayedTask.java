package app.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public class MarkPodcastPlayedTask implements Callable<Integer> {

    public final PodcastDaoImpl dao;
    public final int podcastId;

    public MarkPodcastPlayedTask(PodcastDaoImpl dao, int podcastId) {
        this.dao = dao;
        this.podcastId = podcastId;
    }

    @Override
    public Integer call() throws Exception {
        // The single parameter is bound at position 1 before the transaction calls start.
        final SupportSQLiteStatement _stmt = dao.incrementPlayedStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, podcastId);
        dao.database.beginTransaction();
        try {
            Integer _result = _stmt.executeUpdateDelete();
            // setTransactionSuccessful() is reached only when the update returns; if it throws,
            // finally still runs endTransaction() and the release below.
            dao.database.setTransactionSuccessful();
            return _result;
        } finally {
            dao.database.endTransaction();
            // release the shared statement so it can be reused
            dao.incrementPlayedStatement.release(_stmt);
        }
    }
}
