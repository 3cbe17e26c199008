package app.dao;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

import com.brasania.kissfm.models.News;

public class NewsDataSourceFactory extends DataSource.Factory<Integer, News> {
    public final NewsDao2 newsDao;
    public final RoomSQLiteQuery query;

    public NewsDataSourceFactory(NewsDao2 newsDao, RoomSQLiteQuery query) {
        this.newsDao = newsDao;
        this.query = query;
    }

    @Override
    public DataSource create() {
        return new NewsDataSource(this, newsDao.__db, query, false, "news");
    }
}
