/*
 * Runs one of ChartDaoImpl's shared update statements for a single id inside a database
 * transaction and returns the number of rows it changed, as a Callable so the caller decides when
 * and on which thread it runs.
 */
package app.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public class LikeChartTask implements Callable<Integer> {
    public final ChartDaoImpl chartDao;
	public final int id;

    public LikeChartTask(ChartDaoImpl chartDao, int id) {
        this.chartDao = chartDao;
		this.id = id;
    }

    @Override
    public Integer call() throws Exception {
        SupportSQLiteStatement _stmt = chartDao.updateLikedStatement.acquire();
        _stmt.bindLong(1, id);
        chartDao.database.beginTransaction();
        try {
            Integer _result = _stmt.executeUpdateDelete();
            chartDao.database.setTransactionSuccessful();
            return _result;
        } finally {
            chartDao.database.endTransaction();
            chartDao.updateLikedStatement.release(_stmt);
        }
    }
}
