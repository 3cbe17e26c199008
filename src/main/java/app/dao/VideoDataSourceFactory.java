/*
 * Supplies the paging library with a new VideoDataSource on every create call. Each one shares the
 * DAO's database and one prepared query, runs outside a transaction and is invalidated by changes
 * to the videos table.
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

import com.brasania.kissfm.models.Video;

public class VideoDataSourceFactory extends DataSource.Factory<Integer, Video> {

    public final VideoDaoImpl dao;
    public final RoomSQLiteQuery query;

    public VideoDataSourceFactory(VideoDaoImpl dao, RoomSQLiteQuery query){
        this.dao = dao;
        this.query = query;
    }


    @Override
    public DataSource create() {
        return new VideoDataSource(this, dao.database, query,false, "videos");
    }

}
