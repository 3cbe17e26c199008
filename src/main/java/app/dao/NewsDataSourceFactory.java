/*
 * Builds a new paged news source over the news DAO's database each time Paging asks, all sharing
 * one query and watching the news table.
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

import com.brasania.kissfm.models.News;

public class NewsDataSourceFactory extends DataSource.Factory<Integer, News> {
    public final NewsDaoImpl newsDao;
    public final RoomSQLiteQuery query;

    public NewsDataSourceFactory(NewsDaoImpl newsDao, RoomSQLiteQuery query) {
        this.newsDao = newsDao;
        this.query = query;
    }

    @Override
    public DataSource create() {
        // false loads pages without a surrounding transaction; "news" is the table whose changes
        // invalidate the source.
        return new NewsDataSource(this, newsDao.database, query, false, "news");
    }
}
