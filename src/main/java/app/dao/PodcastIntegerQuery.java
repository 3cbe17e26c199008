package app.dao;

import java.util.concurrent.Callable;

public class PodcastIntegerQuery implements Callable {

    public final PodcastDaoImpl dao;
    public final int podcastId;

    public PodcastIntegerQuery(PodcastDaoImpl dao, int podcastId) {
        this.dao = dao;
        this.podcastId = podcastId;
    }

    @Override
    public Object call() throws Exception {
        // The single parameter is bound at position 1 before the transaction calls start.
        final r.x.a.f.f _stmt = dao.incrementPlayedStatement.a();
        int _argIndex = 1;
        _stmt.f.bindLong(_argIndex, podcastId);
        dao.database.c();
        try {
            Integer _result = _stmt.c();
            // l() is reached only when c() returns; if c() throws, finally still runs g() and the
            // release below.
            dao.database.l();
            return _result;
        } finally {
            dao.database.g();
            // release the shared statement so it can be reused
            if (_stmt == dao.incrementPlayedStatement.c) {
                dao.incrementPlayedStatement.a.set(false);
            }
        }
    }
}
