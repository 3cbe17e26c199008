package app.dao;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

import com.brasania.kissfm.models.Video;

public class VideoDataSourceFactory extends DataSource.Factory<Integer, Video> {

    public final VideoDaoImpl database;
    public final RoomSQLiteQuery queryConfig;

    public VideoDataSourceFactory(VideoDaoImpl database, RoomSQLiteQuery queryConfig){
        this.database = database;
        this.queryConfig = queryConfig;
    }


    /**
     * Each create() call builds a fresh VideoDataSource over the same query, reading and watching
     * the "videos" table.
     */
    @Override
    public DataSource create() {
        return new VideoDataSource(this, database.database, queryConfig,false, "videos");
    }

}
