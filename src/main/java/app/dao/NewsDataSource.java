/*
 * Feeds pages of News items to the Paging library. Room's limit-offset base class runs the given
 * query one page at a time and hands each page's cursor to convertRows, which turns the rows into
 * objects. The factory builds the instances and names the news table, so a write to that table
 * invalidates the source and Paging asks the factory for a new one.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;

import android.database.Cursor;

import com.brasania.kissfm.models.News;

import java.util.ArrayList;
import java.util.List;

public class NewsDataSource extends LimitOffsetDataSource<News> {
    public NewsDataSource(NewsDataSourceFactory dataSourceFactory, RoomDatabase database, RoomSQLiteQuery query, boolean inTransaction, String... tables) {
        // The table names go to the base class, which watches them for changes; inTransaction
        // decides whether the row count and the page load share one transaction.
        super(database, query, inTransaction, tables);
    }

    @Override
    public List<News> convertRows(Cursor cursor) {
        // Indices are resolved on every call because each page arrives in its own cursor; a
        // missing column throws before any row of that page is converted.
        final int contentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content");
        final int linkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "link");
        final int thumbIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumb");
        final int thumbColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_color");
        final int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
        final int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
        final int imageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "image");
        final int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
        final int formattedDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "formatted_date");
        final int externalIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "external_id");
        final int viewsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "views");
        final int likesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "likes");
        final int likedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_liked");
        final int newIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_new");

        // The cursor holds only one page of rows, so the list size equals that page's size, and an
        // empty page gives an empty list.
        final List<News> newsList = new ArrayList<News>(cursor.getCount());
        while (cursor.moveToNext()) {
            News newsItem = new News();
            newsItem.setContent(cursor.getString(contentIndex));
            newsItem.setLink(cursor.getString(linkIndex));
            newsItem.setThumb(cursor.getString(thumbIndex));
            newsItem.setThumbColor(cursor.getString(thumbColorIndex));
            newsItem.setTitle(cursor.getString(titleIndex));
            newsItem.setDate(cursor.getString(dateIndex));
            newsItem.setImage(cursor.getString(imageIndex));
            // Type, date and formatted_date are copied as the stored text with no parsing or
            // checks.
            newsItem.setType(cursor.getString(typeIndex));
            newsItem.setFormattedDate(cursor.getString(formattedDateIndex));
            newsItem.setExternalId(cursor.getInt(externalIdIndex));
            newsItem.setViews(cursor.getInt(viewsIndex));
            newsItem.setLikes(cursor.getInt(likesIndex));
            // Flags are stored as integers: 0 maps to false and any other value maps to true, so
            // is_liked 1 gives a liked item. is_new follows the same rule on the next line.
            newsItem.setLiked(cursor.getInt(likedIndex) != 0);
            newsItem.setNew(cursor.getInt(newIndex) != 0);
            newsList.add(newsItem);
        }
        return newsList;
    }
}
