package app.dao;

import java.util.concurrent.Callable;

public class UpdatePosterLikeTask implements Callable {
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
    public Object call() throws Exception {
        r.x.a.f.f _stmt = posterDao.updateLikedStatement.a();
        _stmt.f.bindLong(1, ((long) (liked ? 1 : 0)));
        _stmt.f.bindLong(2, ((long) likesDelta));
        _stmt.f.bindLong(3, ((long) externalId));
        posterDao.database.c();
        try {
            Integer _result = _stmt.c();
            posterDao.database.l();
            return _result;
        } finally {
            posterDao.database.g();
            r.v.s_2 _statement = posterDao.updateLikedStatement;
            if (_stmt == _statement.c) {
                _statement.a.set(false);
            }
        }
    }
}
