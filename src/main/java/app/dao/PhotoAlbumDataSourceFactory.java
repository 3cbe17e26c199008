package app.dao;

import com.brasania.kissfm.models.PhotoAlbum;

public class PhotoAlbumDataSourceFactory extends r.s.e_2.a<Integer, PhotoAlbum> {

    public final PhotoAlbumDaoImpl dao;

    public final r.v.m query;

    public PhotoAlbumDataSourceFactory(PhotoAlbumDaoImpl dao,
            r.v.m query) {
        this.dao = dao;
        this.query = query;
    }

    /**
     * Builds a new loader on every call, over the same query and the photo_albums table name.
     */
    @Override
    public r.s.e_2 a() {
        return new PhotoAlbumListLoader(this, dao.database, query, false, "photo_albums");
    }

}
