package app.dao;

import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public class MarkPosterViewedTask implements Callable {
    public final PosterDao posterDao;
	public final int externalId;

    public MarkPosterViewedTask(PosterDao posterDao, int externalId) {
        this.posterDao = posterDao;
		this.externalId = externalId;
    }

    @Override
    public Object call() throws Exception {
        final r.x.a.f.f _stmt = posterDao.updateViewedStatement.a();
        int _argIndex = 1;

        _stmt.f.bindLong(_argIndex, externalId);
        posterDao.database.c();
        try {
            final Integer _result = _stmt.c();
            posterDao.database.l();
            return _result;
        } finally {
            posterDao.database.g();
            r.v.s_2 _statement = posterDao.updateViewedStatement;
            if (_stmt == _statement.c) {
                _statement.a.set(false);
            }
        }
    }
}
