package app.dao;

import android.database.Cursor;

import com.brasania.kissfm.models.PhotoAlbum;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Maps every row into a PhotoAlbum; unlike the single-row queries, an empty result gives an empty
 * list, never null.
 */
public class PhotoAlbumListQuery implements Callable {
    public final r.v.m query;
    public final PhotoAlbumDaoImpl dao;

    public PhotoAlbumListQuery(PhotoAlbumDaoImpl photoAlbumDaoImpl, r.v.m query) {
        this.dao = photoAlbumDaoImpl;
        this.query = query;
    }

    @Override
    public Object call() throws Exception {
        Cursor cursor = r.v.w.b.b(this.dao.__db, this.query, false, null);
        try {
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
            // Presized to the row count so the list does not grow while it fills.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            // From the cursor's starting position, moveToNext visits each row once, first row
            // first.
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
                photoAlbum.setLiked(cursor.getInt(isLikedIndex) != 0);
                photoAlbum.setNew(cursor.getInt(isNewIndex) != 0);
                photoAlbum.setThumb(cursor.getString(thumbIndex));
                photoAlbum.setThumbColor(cursor.getString(thumbColorIndex));
                // Photos live in one JSON text column, written by Converters.listToJson and parsed
                // back here for each row.
                photoAlbum.setPhotos(Converters.listFromJson(cursor.getString(photosIndex)));
                arrayList.add(photoAlbum);
            }
            return arrayList;
        } finally {
            // Closed in finally so an exception while mapping a row does not leak the cursor.
            cursor.close();
        }
    }

    /**
     * The query is released only on collection, so it stays available for repeated call()
     * invocations.
     */
    @Override
    public void finalize() {
        this.query.r();
    }
}
