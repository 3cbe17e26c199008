/*
 * Turns pages of video rows into Video objects for Room's limit/offset paging. The constructor
 * passes the database, query and observed tables to LimitOffsetDataSource, which runs each page of
 * the query and hands the resulting cursor to convertRows. convertRows maps every row of that page
 * to a Video, converting is_liked and is_new from integers to booleans.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;

import android.database.Cursor;

import com.brasania.kissfm.models.Video;

import java.util.ArrayList;
import java.util.List;

public class VideoDataSource extends LimitOffsetDataSource<Video> {

    public VideoDataSource(VideoDataSourceFactory factory, RoomDatabase database, RoomSQLiteQuery query,
            boolean inTransaction, String... tables) {
        // The tables named here are the ones whose changes invalidate this data source, and
        // inTransaction tells the base class whether to run its count and page reads inside a
        // transaction.
        super(database, query, inTransaction, tables);
    }

    @Override
    public List<Video> convertRows(Cursor cursor) {
        // Column positions are looked up again for each page's cursor, and a missing column throws
        // before any row is mapped.
        final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(cursor, "external_id");
        final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(cursor, "link");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
        final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(cursor, "thumb");
        final int _cursorIndexOfThumbColor = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_color");
        final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(cursor, "views");
        final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(cursor, "likes");
        final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
        final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(cursor, "video_id");
        final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
        final int _cursorIndexOfFormattedDate = CursorUtil.getColumnIndexOrThrow(cursor, "formatted_date");
        final int _cursorIndexOfLiked = CursorUtil.getColumnIndexOrThrow(cursor, "is_liked");
        final int _cursorIndexOfNew = CursorUtil.getColumnIndexOrThrow(cursor, "is_new");
        // The list is sized from the page's row count, so a page of 20 rows allocates room for 20
        // Videos.
        final List<Video> _result = new ArrayList<Video>(cursor.getCount());
        // moveToNext() walks from the cursor's current position. On a fresh page cursor that
        // position is before the first row, so every row of the page is mapped and an empty page
        // yields an empty list.
        while (cursor.moveToNext()) {
            final Video _item;
            _item = new Video();
            final int _tmpExternalId;
            _tmpExternalId = cursor.getInt(_cursorIndexOfExternalId);
            _item.setExternalId(_tmpExternalId);
            final String _tmpLink;
            _tmpLink = cursor.getString(_cursorIndexOfLink);
            _item.setLink(_tmpLink);
            final String _tmpTitle;
            _tmpTitle = cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpThumb;
            _tmpThumb = cursor.getString(_cursorIndexOfThumb);
            _item.setThumb(_tmpThumb);
            final String _tmpThumbColor;
            _tmpThumbColor = cursor.getString(_cursorIndexOfThumbColor);
            _item.setThumbColor(_tmpThumbColor);
            final int _tmpViews;
            _tmpViews = cursor.getInt(_cursorIndexOfViews);
            _item.setViews(_tmpViews);
            final int _tmpLikes;
            _tmpLikes = cursor.getInt(_cursorIndexOfLikes);
            _item.setLikes(_tmpLikes);
            final String _tmpDate;
            _tmpDate = cursor.getString(_cursorIndexOfDate);
            _item.setDate(_tmpDate);
            final String _tmpVideoId;
            _tmpVideoId = cursor.getString(_cursorIndexOfVideoId);
            _item.setVideoId(_tmpVideoId);
            final String _tmpVideoUrl;
            _tmpVideoUrl = cursor.getString(_cursorIndexOfVideoUrl);
            _item.setVideoUrl(_tmpVideoUrl);
            final String _tmpFormattedDate;
            _tmpFormattedDate = cursor.getString(_cursorIndexOfFormattedDate);
            _item.setFormattedDate(_tmpFormattedDate);
            final boolean _tmpLiked;
            final int _tmp;
            _tmp = cursor.getInt(_cursorIndexOfLiked);
            // A nonzero integer marks the video as liked: 1 gives true and 0 gives false. is_new
            // below follows the same rule.
            _tmpLiked = _tmp != 0;
            _item.setLiked(_tmpLiked);
            final boolean _tmpNew;
            final int _tmp_1;
            _tmp_1 = cursor.getInt(_cursorIndexOfNew);
            _tmpNew = _tmp_1 != 0;
            _item.setNew(_tmpNew);
            _result.add(_item);
        }
        return _result;
    }
}
