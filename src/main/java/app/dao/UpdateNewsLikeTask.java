package app.dao;

import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class UpdateNewsLikeTask implements Callable {
    public final NewsDao2 newsDao;

    public final boolean liked;
    public final int likesDelta;
    public final int externalId;

    public UpdateNewsLikeTask(NewsDao2 newsDao, boolean liked, int likesDelta, int externalId) {
        this.newsDao = newsDao;
        this.liked = liked;
        this.likesDelta = likesDelta;
        this.externalId = externalId;
    }

    @Override
    public Object call() throws Exception {
        final r.x.a.f.f _stmt = newsDao.updateLikedStatement.a();
        int _argIndex = 1;
        _stmt.f.bindLong(_argIndex, liked ? 1L : 0L);
        _argIndex = 2;
        _stmt.f.bindLong(_argIndex, likesDelta);
        _argIndex = 3;
        _stmt.f.bindLong(_argIndex, externalId);

        newsDao.database.c();
        try {
            int _result = 0;
            _result += _stmt.c();
            newsDao.database.l();
            return _result;
        } finally {
            newsDao.database.g();
            r.v.s_2 _statement = newsDao.updateLikedStatement;
            if (_stmt == _statement.c) {
                _statement.a.set(false);
            }
        }
    }
}
