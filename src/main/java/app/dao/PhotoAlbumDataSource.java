/*
 * Turns cursor rows of a paged photo album query into PhotoAlbum objects. LimitOffsetDataSource
 * runs the query one page at a time with a limit and offset and passes each page's cursor to
 * convertRows. convertRows builds one album per row, reading the two flags as booleans and the
 * photos column through Converters.listFromJson.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;

import android.database.Cursor;

import com.brasania.kissfm.models.PhotoAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps cursor rows into PhotoAlbum objects for a paged source built over the given database, query
 * and table names.
 */
public class PhotoAlbumDataSource extends LimitOffsetDataSource<PhotoAlbum> {

    /**
     * Only the database, query, transaction flag and table names reach the superclass; the listed
     * tables are the ones whose changes invalidate this source so the paged list reloads.
     */
    public PhotoAlbumDataSource(PhotoAlbumDataSourceFactory factory, RoomDatabase database, RoomSQLiteQuery query, boolean inTransaction, String... tableNames) {
        super(database, query, inTransaction, tableNames);
    }

    @Override
    public List<PhotoAlbum> convertRows(Cursor cursor) {
        // Each column position is looked up by name once per page and reused for every row; a
        // column missing from the query result throws instead of reading the wrong field, so the
        // query must return all thirteen columns.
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
        // Presized to the full row count, which can exceed the rows read if the cursor was already
        // advanced.
        ArrayList<PhotoAlbum> photoAlbums = new ArrayList<>(cursor.getCount());
        // Reads from the cursor's current position to its end; an empty page yields an empty list.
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
            photoAlbums.add(photoAlbum);
        }
        return photoAlbums;
    }
}
