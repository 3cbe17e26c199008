/*
 * Feeds pages of Poster items to the Paging library. Room's limit-offset base class runs the query
 * one page at a time and calls convertRows on each page's cursor, which builds Poster objects from
 * the rows. The factory creates instances and names the posters table, so writes to that table
 * invalidate the source.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;

import android.database.Cursor;

import com.brasania.kissfm.models.Poster;

import java.util.ArrayList;
import java.util.List;

public class PosterDataSource extends LimitOffsetDataSource<Poster> {
    public PosterDataSource(PosterDataSourceFactory dataSourceFactory, RoomDatabase database, RoomSQLiteQuery query, boolean inTransaction, String... tables) {
        // Forwards the database, query, transaction flag and the watched table names to the base
        // class.
        super(database, query, inTransaction, tables);
    }

    @Override
    public List<Poster> convertRows(Cursor cursor) {
        // Looked up again for each page because each page has its own cursor; a missing column
        // throws before any row is read.
        final int externalIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "external_id");
        final int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
        final int thumbIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumb");
        final int imageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "image");
        final int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
        final int viewsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "views");
        final int likesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "likes");
        final int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
        final int formattedDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "formatted_date");
        final int likedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_liked");
        final int newIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_new");

        // Holds only the current page's rows; an empty page gives an empty list.
        final List<Poster> posterList = new ArrayList<Poster>(cursor.getCount());
        while (cursor.moveToNext()) {
            final Poster poster = new Poster();
            poster.setExternalId(cursor.getInt(externalIdIndex));
            poster.setTitle(cursor.getString(titleIndex));
            poster.setThumb(cursor.getString(thumbIndex));
            poster.setImage(cursor.getString(imageIndex));
            poster.setDescription(cursor.getString(descriptionIndex));
            poster.setViews(cursor.getInt(viewsIndex));
            poster.setLikes(cursor.getInt(likesIndex));
            poster.setDate(cursor.getString(dateIndex));
            poster.setFormattedDate(cursor.getString(formattedDateIndex));
            // Stored flags are integers: 0 becomes false and any other value becomes true, and the
            // same rule applies to is_new below.
            poster.setLiked(cursor.getInt(likedIndex) != 0);
            poster.setNew(cursor.getInt(newIndex) != 0);
            posterList.add(poster);
        }

        return posterList;
    }
}
