/*
 * Runs a prepared Room query against the news DAO's database and maps each result row to a News
 * object, returning the full list in cursor order. Column positions are found once by name before
 * the loop, then every row is read by index and copied into a new News through its setters. The
 * cursor is closed in a finally block, so it is freed even when a lookup throws. The query stays
 * bound for repeated calls and goes back to Room only when this task is finalized.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.brasania.kissfm.models.News;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public class NewsListQuery implements Callable<List<News>> {
    // Kept for the task's whole life so each call reruns the same bound query; it is released in
    // finalize and nowhere else.
    public final RoomSQLiteQuery query;
    public final NewsDaoImpl newsDao;

    public NewsListQuery(NewsDaoImpl newsDao, RoomSQLiteQuery query) {
        this.newsDao = newsDao;
		this.query = query;
    }

    @Override
    public List<News> call() throws Exception {
        // false avoids copying the result into memory and null means no cancellation, so rows are
        // read straight from the database cursor, which must then be closed.
        Cursor _cursor = DBUtil.query(newsDao.database, query, false, null);
        try {
            // Each lookup throws if the result lacks that column name, so a changed SELECT fails
            // before any row is mapped rather than partway through.
            int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
            int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
            int _cursorIndexOfThumbColor = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_color");
            int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfFormattedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "formatted_date");
            int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "external_id");
            int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
            int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
            int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
            int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "is_new");
            // Sized from the row count so adding rows never resizes the list; no rows gives an
            // empty list, not null.
            List<News> _result = new ArrayList<News>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final News _item;
                _item = new News();
                final String _tmp;
                // Text columns, including both date fields, are copied exactly as stored with no
                // parsing, trimming or validation.
                _tmp = _cursor.getString(_cursorIndexOfContent);
                _item.setContent(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfLink);
                _item.setLink(_tmp_1);
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfThumb);
                _item.setThumb(_tmp_2);
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfThumbColor);
                _item.setThumbColor(_tmp_3);
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfTitle);
                _item.setTitle(_tmp_4);
                final String _tmp_5;
                _tmp_5 = _cursor.getString(_cursorIndexOfDate);
                _item.setDate(_tmp_5);
                final String _tmp_6;
                _tmp_6 = _cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmp_6);
                final String _tmp_7;
                _tmp_7 = _cursor.getString(_cursorIndexOfType);
                _item.setType(_tmp_7);
                final String _tmp_8;
                _tmp_8 = _cursor.getString(_cursorIndexOfFormattedDate);
                _item.setFormattedDate(_tmp_8);
                final int _tmp_9;
                // external_id, views and likes are read as ints.
                _tmp_9 = _cursor.getInt(_cursorIndexOfExternalId);
                _item.setExternalId(_tmp_9);
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfViews);
                _item.setViews(_tmp_10);
                final int _tmp_11;
                _tmp_11 = _cursor.getInt(_cursorIndexOfLikes);
                _item.setLikes(_tmp_11);
                final int _tmp_12;
                _tmp_12 = _cursor.getInt(_cursorIndexOfIsLiked);
                // SQLite stores the flag as an integer: 0 gives false and any other value, such as
                // 1, gives true.
                _item.setLiked(_tmp_12 != 0);
                final int _tmp_13;
                _tmp_13 = _cursor.getInt(_cursorIndexOfIsNew);
                // is_new uses the same integer-to-boolean rule as is_liked.
                _item.setNew(_tmp_13 != 0);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing here releases the cursor on both the normal return and any exception thrown
            // while mapping.
            _cursor.close();
        }
    }

    @Override
    public void finalize() {
        // Hands the query back to Room for reuse only when this task is garbage-collected, so the
        // query stays usable for later calls until then.
        query.release();
    }
}
