package app.dao;

import java.util.concurrent.Callable;

public class UpdateByIdTask implements Callable {
    public final ChartDaoImpl chartDao;
	public final int id;

    public UpdateByIdTask(ChartDaoImpl chartDao, int id) {
        this.chartDao = chartDao;
		this.id = id;
    }

    @Override
    public Object call() throws Exception {
        r.x.a.f.f _stmt = chartDao.updateLikedStatement.a();
        _stmt.f.bindLong(1, ((long) id));
        chartDao.database.c();
        try {
            Integer _result = _stmt.c();
            chartDao.database.l();
            return _result;
        } finally {
            chartDao.database.g();
            r.v.s_2 _statement = chartDao.updateLikedStatement;
            if (_stmt == _statement.c) {
                _statement.a.set(false);
            }
        }
    }
}
