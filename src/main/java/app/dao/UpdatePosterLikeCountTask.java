package app.dao;

import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class UpdatePosterLikeCountTask implements Callable {
    public final PosterDao posterDao;

    public final boolean liked;
    public final int likesDelta;
    public final int externalId;

    public UpdatePosterLikeCountTask(PosterDao posterDao, boolean liked, int likesDelta, int externalId) {
        this.posterDao = posterDao;
        this.liked = liked;
        this.likesDelta = likesDelta;
        this.externalId = externalId;
    }

    @Override
    public Object call() throws Exception {
        final r.x.a.f.f _stmt = posterDao.updateLikedStatement.a();
        int _argIndex = 1;
        _stmt.f.bindLong(_argIndex, liked ? 1L : 0L);
        _argIndex = 2;
        _stmt.f.bindLong(_argIndex, likesDelta);
        _argIndex = 3;
        _stmt.f.bindLong(_argIndex, externalId);

        posterDao.database.c();
        try {
            int _result = 0;
            _result += _stmt.c();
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
