/*
 * Reads at most one photo album. call() runs the stored query against the DAO's database, maps the
 * first cursor row onto a new PhotoAlbum and closes the cursor, returning null when no row comes
 * back. Flags stored as integers become booleans, and the photos column goes through
 * Converters.listFromJson. The query object is handed back through release() only when the garbage
 * collector finalizes this callable, so call() can run again on the same query until then.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.brasania.kissfm.models.PhotoAlbum;

import java.util.concurrent.Callable;

public class PhotoAlbumQuery implements Callable<PhotoAlbum> {

    public final PhotoAlbumDaoImpl dao;

    public final RoomSQLiteQuery query;

    public PhotoAlbumQuery(PhotoAlbumDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public PhotoAlbum call() throws Exception {
        // No cancellation signal is passed, so nothing here can stop the read once it starts.
        final Cursor cursor = DBUtil.query(dao.database, query, false, null);
        try {
            // Each lookup throws if the result set lacks that column, so a query that selects
            // fewer columns fails here before any row is read.
            final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(cursor, "external_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(cursor, "link");
            final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(cursor, "views");
            final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(cursor, "likes");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            final int _cursorIndexOfFormattedDate = CursorUtil.getColumnIndexOrThrow(cursor, "formatted_date");
            final int _cursorIndexOfPhotoCount = CursorUtil.getColumnIndexOrThrow(cursor, "photo_count");
            final int _cursorIndexOfLiked = CursorUtil.getColumnIndexOrThrow(cursor, "is_liked");
            final int _cursorIndexOfNew = CursorUtil.getColumnIndexOrThrow(cursor, "is_new");
            final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(cursor, "thumb");
            final int _cursorIndexOfThumbColor = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_color");
            final int _cursorIndexOfPhotos = CursorUtil.getColumnIndexOrThrow(cursor, "photos");
            final PhotoAlbum _result;
            // Only the first row is mapped and any extra rows are ignored; an empty result gives
            // null rather than an empty album.
            if (cursor.moveToFirst()) {
                _result = new PhotoAlbum();
                final int _tmpExternalId;
                _tmpExternalId = cursor.getInt(_cursorIndexOfExternalId);
                _result.setExternalId(_tmpExternalId);
                final String _tmpName;
                _tmpName = cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                final String _tmpLink;
                _tmpLink = cursor.getString(_cursorIndexOfLink);
                _result.setLink(_tmpLink);
                final int _tmpViews;
                _tmpViews = cursor.getInt(_cursorIndexOfViews);
                _result.setViews(_tmpViews);
                final int _tmpLikes;
                _tmpLikes = cursor.getInt(_cursorIndexOfLikes);
                _result.setLikes(_tmpLikes);
                final String _tmpDate;
                _tmpDate = cursor.getString(_cursorIndexOfDate);
                _result.setDate(_tmpDate);
                final String _tmpFormattedDate;
                _tmpFormattedDate = cursor.getString(_cursorIndexOfFormattedDate);
                _result.setFormattedDate(_tmpFormattedDate);
                final int _tmpPhotoCount;
                _tmpPhotoCount = cursor.getInt(_cursorIndexOfPhotoCount);
                _result.setPhotoCount(_tmpPhotoCount);
                final boolean _tmpLiked;
                final int _tmp;
                _tmp = cursor.getInt(_cursorIndexOfLiked);
                // Any nonzero value counts as true: 1 or 2 give true, 0 gives false.
                _tmpLiked = _tmp != 0;
                _result.setLiked(_tmpLiked);
                final boolean _tmpNew;
                final int _tmp_1;
                _tmp_1 = cursor.getInt(_cursorIndexOfNew);
                _tmpNew = _tmp_1 != 0;
                _result.setNew(_tmpNew);
                final String _tmpThumb;
                _tmpThumb = cursor.getString(_cursorIndexOfThumb);
                _result.setThumb(_tmpThumb);
                final String _tmpThumbColor;
                _tmpThumbColor = cursor.getString(_cursorIndexOfThumbColor);
                _result.setThumbColor(_tmpThumbColor);
                final String _tmp_2;
                _tmp_2 = cursor.getString(_cursorIndexOfPhotos);
                // The photos column holds a string, which Converters.listFromJson turns into the
                // value setPhotos takes.
                _result.setPhotos(Converters.listFromJson(_tmp_2));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing in finally frees the cursor whether the mapping succeeds or a
            // getColumnIndexOrThrow call throws.
            cursor.close();
        }
    }

    @Override
    public void finalize() {
        // This runs only when the garbage collector finalizes this object, not after each call(),
        // so the query stays bound to this callable across repeated calls.
        query.release();
    }
}
