/*
 * Reads every row of a prepared Room query into a list of Video objects, one per cursor row, in
 * cursor order. call() opens a cursor on the DAO's database, maps each column by name and closes
 * the cursor, but keeps the query so the same instance can be called again. The query goes back to
 * Room's pool only when this object is finalized.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.brasania.kissfm.models.Video;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class VideoListQuery implements Callable<List<Video>> {
    public final VideoDaoImpl dao;
    public final RoomSQLiteQuery query;

    public VideoListQuery(VideoDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<Video> call() throws Exception {
        // false asks for no in-memory copy of the cursor, and null gives no cancellation signal.
        Cursor _cursor = DBUtil.query(dao.database, query, false, null);
        try {
            // Column positions are looked up by name once, so a missing column throws before any
            // row is read.
            final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "external_id");
            final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
            final int _cursorIndexOfThumbColor = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_color");
            final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
            final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
            final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
            final int _cursorIndexOfFormattedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "formatted_date");
            final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
            final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "is_new");
            // Sized to the row count; an empty result gives an empty list rather than null.
            final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Video _item = new Video();
                _item.setExternalId(_cursor.getInt(_cursorIndexOfExternalId));
                _item.setLink(_cursor.getString(_cursorIndexOfLink));
                _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
                _item.setThumb(_cursor.getString(_cursorIndexOfThumb));
                _item.setThumbColor(_cursor.getString(_cursorIndexOfThumbColor));
                _item.setViews(_cursor.getInt(_cursorIndexOfViews));
                _item.setLikes(_cursor.getInt(_cursorIndexOfLikes));
                _item.setDate(_cursor.getString(_cursorIndexOfDate));
                _item.setVideoId(_cursor.getString(_cursorIndexOfVideoId));
                _item.setVideoUrl(_cursor.getString(_cursorIndexOfVideoUrl));
                _item.setFormattedDate(_cursor.getString(_cursorIndexOfFormattedDate));
                final int _tmpIsLiked;
                _tmpIsLiked = _cursor.getInt(_cursorIndexOfIsLiked);
                // Flags stored as integers read as true for any nonzero value.
                _item.setLiked(_tmpIsLiked != 0);
                final int _tmpIsNew;
                _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew);
                _item.setNew(_tmpIsNew != 0);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closed even if mapping a row throws, while the query stays bound here for later
            // calls.
            _cursor.close();
        }
    }

    @Override
    public void finalize() {
        // Releases the query to Room's pool once the garbage collector finalizes this object,
        // which lets call() be repeated until then.
        query.release();
    }
}
