/*
 * Builds a new paged poster source over the poster DAO's database each time Paging asks, all
 * sharing one query and watching the posters table.
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

import com.brasania.kissfm.models.Poster;

public class PosterDataSourceFactory extends DataSource.Factory<Integer, Poster> {
    public final PosterDaoImpl posterDao;
    public final RoomSQLiteQuery query;

    public PosterDataSourceFactory(PosterDaoImpl posterDao, RoomSQLiteQuery query) {
        this.posterDao = posterDao;
        this.query = query;
    }

    @Override
    public DataSource create() {
        // false loads each page without an enclosing transaction; "posters" names the table whose
        // changes invalidate this source.
        return new PosterDataSource(this, posterDao.database, query, false, "posters");
    }
}
