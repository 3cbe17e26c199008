package app.dao;

import android.database.Cursor;

import com.brasania.kissfm.models.News;

import java.util.concurrent.Callable;

/**
 * Maps the first row of the query into a News, or returns null when there are no rows.
 */
public class NewsQuery implements Callable {
    public final r.v.m query;
    public final NewsDao2 dao;

    public NewsQuery(NewsDao2 newsDao2, r.v.m query) {
        this.dao = newsDao2;
        this.query = query;
    }

    @Override
    public Object call() throws Exception {
        // Declared outside the try so the value can be returned after the cursor has been closed.
        News news;
        Cursor cursor = r.v.w.b.b(this.dao.__db, this.query, false, null);
        try {
            int contentIndex = r.t.n.r0(cursor, "content");
            int linkIndex = r.t.n.r0(cursor, "link");
            int thumbIndex = r.t.n.r0(cursor, "thumb");
            int thumbColorIndex = r.t.n.r0(cursor, "thumb_color");
            int titleIndex = r.t.n.r0(cursor, "title");
            int dateIndex = r.t.n.r0(cursor, "date");
            int imageIndex = r.t.n.r0(cursor, "image");
            int typeIndex = r.t.n.r0(cursor, "type");
            int formattedDateIndex = r.t.n.r0(cursor, "formatted_date");
            int externalIdIndex = r.t.n.r0(cursor, "external_id");
            int viewsIndex = r.t.n.r0(cursor, "views");
            int likesIndex = r.t.n.r0(cursor, "likes");
            int isLikedIndex = r.t.n.r0(cursor, "is_liked");
            int isNewIndex = r.t.n.r0(cursor, "is_new");
            // Only the first row is read; any further rows are dropped.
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
                // On Android's SQLite cursors getInt on a NULL column yields 0, so a missing
                // external id reads as 0.
                news.setExternalId(cursor.getInt(externalIdIndex));
                news.setViews(cursor.getInt(viewsIndex));
                news.setLikes(cursor.getInt(likesIndex));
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

    /**
     * Release happens only on collection, not after call(), so the same query can be run more than
     * once.
     */
    @Override
    public void finalize() {
        this.query.r();
    }
}
