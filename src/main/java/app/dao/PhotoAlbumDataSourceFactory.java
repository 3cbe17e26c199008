/*
 * Builds a new PhotoAlbumDataSource over the photo_albums table on every create() call, each one
 * reusing the DAO's database and the single query given to the constructor.
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

import com.brasania.kissfm.models.PhotoAlbum;

public class PhotoAlbumDataSourceFactory extends DataSource.Factory<Integer, PhotoAlbum> {

    public final PhotoAlbumDaoImpl dao;

    public final RoomSQLiteQuery query;

    public PhotoAlbumDataSourceFactory(PhotoAlbumDaoImpl dao,
            RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public DataSource create() {
        return new PhotoAlbumDataSource(this, dao.database, query, false, "photo_albums");
    }

}
