package app.dao;

import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public class MarkNewsViewedTask implements Callable {
    public final NewsDao2 newsDao;

    public final int externalId;

    public MarkNewsViewedTask(NewsDao2 newsDao, int externalId) {
        this.newsDao = newsDao;
        this.externalId = externalId;
    }

    @Override
    public Object call() throws Exception {
        final r.x.a.f.f _stmt = newsDao.updateViewedStatement.a();
        int _argIndex = 1;

        _stmt.f.bindLong(_argIndex, externalId);
        newsDao.database.c();
        try {
            final Integer _result = _stmt.c();
            newsDao.database.l();
            return _result;
        } finally {
            newsDao.database.g();
            r.v.s_2 _statement = newsDao.updateViewedStatement;
            if (_stmt == _statement.c) {
                _statement.a.set(false);
            }
        }
    }
}
