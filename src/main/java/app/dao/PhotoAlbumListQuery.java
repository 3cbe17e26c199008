/*
 * Runs a prepared, already-bound Room query over photo_albums and maps every result row to a
 * PhotoAlbum, returning the list in cursor order. PhotoAlbumDaoImpl.getLikedOrNew releases its
 * query as soon as it has read it. This callable instead keeps its query, so call() can run again
 * with the same bindings. The query returns to Room's pool only in finalize().
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.brasania.kissfm.models.PhotoAlbum;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PhotoAlbumListQuery implements Callable<List<PhotoAlbum>> {
    public final RoomSQLiteQuery query;
    public final PhotoAlbumDaoImpl dao;

    public PhotoAlbumListQuery(PhotoAlbumDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<PhotoAlbum> call() throws Exception {
        // Reads through the DAO's database field. The cursor is closed in finally whether mapping
        // succeeds or a column lookup throws.
        Cursor cursor = DBUtil.query(this.dao.database, this.query, false, null);
        try {
            // All thirteen column names must be present in the result, or getColumnIndexOrThrow
            // throws before any row is read. A SELECT of only some columns will not map here.
            int externalIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "external_id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int linkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "link");
            int viewsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "views");
            int likesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "likes");
            int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int formattedDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "formatted_date");
            int photoCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "photo_count");
            int isLikedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_liked");
            int isNewIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_new");
            int thumbIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumb");
            int thumbColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_color");
            int photosIndex = CursorUtil.getColumnIndexOrThrow(cursor, "photos");
            // An empty result yields an empty list, never null.
            ArrayList<PhotoAlbum> photoAlbums = new ArrayList<>(cursor.getCount());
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
                // Stored 0/1 flags become booleans; any non-zero value counts as true.
                photoAlbum.setLiked(cursor.getInt(isLikedIndex) != 0);
                photoAlbum.setNew(cursor.getInt(isNewIndex) != 0);
                photoAlbum.setThumb(cursor.getString(thumbIndex));
                photoAlbum.setThumbColor(cursor.getString(thumbColorIndex));
                // The photos column holds JSON text and is decoded into the album's list with the
                // same converter the DAO uses to encode it.
                photoAlbum.setPhotos(Converters.listFromJson(cursor.getString(photosIndex)));
                photoAlbums.add(photoAlbum);
            }
            return photoAlbums;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void finalize() {
        this.query.release();
    }
}
