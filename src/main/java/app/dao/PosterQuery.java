package app.dao;

import android.database.Cursor;

import com.brasania.kissfm.models.Poster;

import java.util.concurrent.Callable;

/**
 * Reads at most one poster from the query passed in; any further rows in the result are ignored.
 */
public class PosterQuery implements Callable {
    public final r.v.m query;
    public final PosterDao dao;

    public PosterQuery(PosterDao posterDao, r.v.m query) {
        this.dao = posterDao;
        this.query = query;
    }

    @Override
    public Object call() throws Exception {
        Cursor cursor = r.v.w.b.b(this.dao.__db, this.query, false, null);
        try {
            int externalIdIndex = r.t.n.r0(cursor, "external_id");
            int titleIndex = r.t.n.r0(cursor, "title");
            int thumbIndex = r.t.n.r0(cursor, "thumb");
            int imageIndex = r.t.n.r0(cursor, "image");
            int descriptionIndex = r.t.n.r0(cursor, "description");
            int viewsIndex = r.t.n.r0(cursor, "views");
            int likesIndex = r.t.n.r0(cursor, "likes");
            int dateIndex = r.t.n.r0(cursor, "date");
            int formattedDateIndex = r.t.n.r0(cursor, "formatted_date");
            int isLikedIndex = r.t.n.r0(cursor, "is_liked");
            int isNewIndex = r.t.n.r0(cursor, "is_new");
            Poster result = null;
            // An empty result yields null rather than an empty Poster, so callers must handle
            // null.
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
                // Flags are stored as integers; any nonzero value reads back as true.
                poster.setLiked(cursor.getInt(isLikedIndex) != 0);
                poster.setNew(cursor.getInt(isNewIndex) != 0);
                result = poster;
            }
            return result;
        } finally {
            // Closing in finally keeps the cursor from leaking when a column read throws.
            cursor.close();
        }
    }

    /**
     * The query is released only when this object is collected, not after call(), so the same
     * query can be run again.
     */
    @Override
    public void finalize() {
        this.query.r();
    }
}
