/*
 * Runs a prepared Room query against the news table's columns and turns the first result row into
 * a News object, or null when the query yields no rows. The DAO supplies the database and an
 * already-bound RoomSQLiteQuery. call() does not release that query, so the same bound query can
 * serve repeated calls. It is handed back to Room's query pool only in finalize().
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.brasania.kissfm.models.News;

import java.util.concurrent.Callable;

public class NewsQuery implements Callable<News> {
    public final RoomSQLiteQuery query;
    public final NewsDaoImpl dao;

    public NewsQuery(NewsDaoImpl newsDao, RoomSQLiteQuery query) {
        this.dao = newsDao;
        this.query = query;
    }

    @Override
    public News call() throws Exception {
        News news;
        // maybeCopy is false and no cancellation signal is given, so the cursor is used as
        // returned and must be closed in the finally block.
        Cursor cursor = DBUtil.query(this.dao.database, this.query, false, null);
        try {
            // Every column index is resolved before the cursor is positioned. A result set missing
            // any of these fourteen names throws IllegalArgumentException even when it has no
            // rows.
            int contentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            int linkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "link");
            int thumbIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumb");
            int thumbColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_color");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int imageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "image");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int formattedDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "formatted_date");
            int externalIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "external_id");
            int viewsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "views");
            int likesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "likes");
            int isLikedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_liked");
            int isNewIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_new");
            // Only the first row is read; any later rows are ignored.
            if (cursor.moveToFirst()) {
                news = new News();
                news.setContent(cursor.getString(contentIndex));
                news.setLink(cursor.getString(linkIndex));
                news.setThumb(cursor.getString(thumbIndex));
                news.setThumbColor(cursor.getString(thumbColorIndex));
                news.setTitle(cursor.getString(titleIndex));
                news.setDate(cursor.getString(dateIndex));
                news.setImage(cursor.getString(imageIndex));
                news.setType(cursor.getString(typeIndex));
                news.setFormattedDate(cursor.getString(formattedDateIndex));
                news.setExternalId(cursor.getInt(externalIdIndex));
                news.setViews(cursor.getInt(viewsIndex));
                news.setLikes(cursor.getInt(likesIndex));
                // Flags are stored as integers and any non-zero value reads as true, so 1 becomes
                // true and 0 false.
                news.setLiked(cursor.getInt(isLikedIndex) != 0);
                news.setNew(cursor.getInt(isNewIndex) != 0);
            } else {
                news = null;
            }
        } finally {
            cursor.close();
        }
        return news;
    }

    @Override
    public void finalize() {
        this.query.release();
    }
}
