package app.dao;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

import com.brasania.kissfm.models.Poster;

public class PosterDataSourceFactory extends DataSource.Factory<Integer, Poster> {
    public final PosterDao posterDao;
    public final RoomSQLiteQuery query;

    public PosterDataSourceFactory(PosterDao posterDao, RoomSQLiteQuery query) {
        this.posterDao = posterDao;
        this.query = query;
    }

    @Override
    public DataSource create() {
        return new PosterDataSource(this, posterDao.database, query, false, "posters");
    }
}
