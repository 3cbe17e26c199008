/*
 * Runs a prepared Room query over poster rows and returns the first row as a Poster, or null when
 * nothing matches. The bound query is kept across calls of call() and is released to Room's pool
 * only in finalize().
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.brasania.kissfm.models.Poster;

import java.util.concurrent.Callable;

public class PosterQuery implements Callable<Poster> {
    public final RoomSQLiteQuery query;
    public final PosterDaoImpl dao;

    public PosterQuery(PosterDaoImpl posterDao, RoomSQLiteQuery query) {
        this.dao = posterDao;
        this.query = query;
    }

    @Override
    public Poster call() throws Exception {
        // false skips Room's optional in-memory copy of the cursor, and no cancellation signal is
        // passed.
        Cursor cursor = DBUtil.query(this.dao.database, this.query, false, null);
        try {
            // All eleven column indexes are looked up first, so a result missing any of them
            // throws even if it has no rows.
            int externalIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "external_id");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int thumbIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumb");
            int imageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "image");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int viewsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "views");
            int likesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "likes");
            int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int formattedDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "formatted_date");
            int isLikedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_liked");
            int isNewIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_new");
            // Stays null unless moveToFirst finds a row. Only that first row is mapped and any
            // others are ignored.
            Poster result = null;
            if (cursor.moveToFirst()) {
                Poster poster = new Poster();
                poster.setExternalId(cursor.getInt(externalIdIndex));
                poster.setTitle(cursor.getString(titleIndex));
                poster.setThumb(cursor.getString(thumbIndex));
                poster.setImage(cursor.getString(imageIndex));
                poster.setDescription(cursor.getString(descriptionIndex));
                poster.setViews(cursor.getInt(viewsIndex));
                poster.setLikes(cursor.getInt(likesIndex));
                poster.setDate(cursor.getString(dateIndex));
                poster.setFormattedDate(cursor.getString(formattedDateIndex));
                // Integer flags map to booleans, with any non-zero value read as true.
                poster.setLiked(cursor.getInt(isLikedIndex) != 0);
                poster.setNew(cursor.getInt(isNewIndex) != 0);
                result = poster;
            }
            return result;
        } finally {
            // Closed on every path, including a thrown column lookup.
            cursor.close();
        }
    }

    @Override
    public void finalize() {
        this.query.release();
    }
}
