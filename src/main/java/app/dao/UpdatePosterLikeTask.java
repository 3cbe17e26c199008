package app.dao;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public class UpdatePosterLikeTask implements Callable<Integer> {
    public final PodcastDaoImpl posterDao;
	public final boolean liked;
	public final int likesDelta;
	public final int externalId;

    public UpdatePosterLikeTask(PodcastDaoImpl posterDao, boolean liked, int likesDelta, int externalId) {
        this.posterDao = posterDao;
		this.liked = liked;
		this.likesDelta = likesDelta;
		this.externalId = externalId;
    }

    @Override
    public Integer call() throws Exception {
        SupportSQLiteStatement _stmt = posterDao.updateLikedStatement.acquire();
        _stmt.bindLong(1, ((long) (liked ? 1 : 0)));
        _stmt.bindLong(2, ((long) likesDelta));
        _stmt.bindLong(3, ((long) externalId));
        posterDao.database.beginTransaction();
        try {
            Integer _result = _stmt.executeUpdateDelete();
            posterDao.database.setTransactionSuccessful();
            return _result;
        } finally {
            posterDao.database.endTransaction();
            SharedSQLiteStatement _statement = posterDao.updateLikedStatement;
            _statement.release(_stmt);
        }
    }
}
