package app.dao;

import android.database.Cursor;

import com.brasania.kissfm.models.PhotoAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps cursor rows into PhotoAlbum objects for a paged source built over the given database, query
 * and table names.
 */
public class PhotoAlbumListLoader extends r.v.v.a<PhotoAlbum> {

    public PhotoAlbumListLoader(PhotoAlbumDataSourceFactory factory, r.v.j database, r.v.m query, boolean inTransaction, String... tableNames) {
        super(database, query, inTransaction, tableNames);
    }

    @Override
    public List<PhotoAlbum> i(Cursor cursor) {
        int externalIdIndex = r.t.n.r0(cursor, "external_id");
        int nameIndex = r.t.n.r0(cursor, "name");
        int linkIndex = r.t.n.r0(cursor, "link");
        int viewsIndex = r.t.n.r0(cursor, "views");
        int likesIndex = r.t.n.r0(cursor, "likes");
        int dateIndex = r.t.n.r0(cursor, "date");
        int formattedDateIndex = r.t.n.r0(cursor, "formatted_date");
        int photoCountIndex = r.t.n.r0(cursor, "photo_count");
        int isLikedIndex = r.t.n.r0(cursor, "is_liked");
        int isNewIndex = r.t.n.r0(cursor, "is_new");
        int thumbIndex = r.t.n.r0(cursor, "thumb");
        int thumbColorIndex = r.t.n.r0(cursor, "thumb_color");
        int photosIndex = r.t.n.r0(cursor, "photos");
        // Presized to the full row count, which can exceed the rows read if the cursor was already
        // advanced.
        ArrayList<PhotoAlbum> arrayList = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            PhotoAlbum photoAlbum = new PhotoAlbum();
            photoAlbum.setExternalId(cursor.getInt(externalIdIndex));
            photoAlbum.setName(cursor.getString(nameIndex));
            photoAlbum.setLink(cursor.getString(linkIndex));
            photoAlbum.setViews(cursor.getInt(viewsIndex));
            photoAlbum.setLikes(cursor.getInt(likesIndex));
            photoAlbum.setDate(cursor.getString(dateIndex));
            photoAlbum.setFormattedDate(cursor.getString(formattedDateIndex));
            photoAlbum.setPhotoCount(cursor.getInt(photoCountIndex));
            // Any nonzero flag reads as true.
            photoAlbum.setLiked(cursor.getInt(isLikedIndex) != 0);
            photoAlbum.setNew(cursor.getInt(isNewIndex) != 0);
            photoAlbum.setThumb(cursor.getString(thumbIndex));
            photoAlbum.setThumbColor(cursor.getString(thumbColorIndex));
            // The photo list is parsed from the JSON text written on insert.
            photoAlbum.setPhotos(Converters.listFromJson(cursor.getString(photosIndex)));
            arrayList.add(photoAlbum);
        }
        return arrayList;
    }
}
