package app.dao;

import android.database.Cursor;

import com.brasania.kissfm.models.News;

import java.util.ArrayList;
import java.util.List;

public class NewsDataSource extends r.v.v.a<News> {
    public NewsDataSource(NewsDataSourceFactory dataSourceFactory, r.v.j database, r.v.m query, boolean inTransaction, String... tables) {
        super(database, query, inTransaction, tables);
    }

    @Override
    public List<News> i(Cursor cursor) {
        final int contentIndex = r.t.n.r0(cursor, "content");
        final int linkIndex = r.t.n.r0(cursor, "link");
        final int thumbIndex = r.t.n.r0(cursor, "thumb");
        final int thumbColorIndex = r.t.n.r0(cursor, "thumb_color");
        final int titleIndex = r.t.n.r0(cursor, "title");
        final int dateIndex = r.t.n.r0(cursor, "date");
        final int imageIndex = r.t.n.r0(cursor, "image");
        final int typeIndex = r.t.n.r0(cursor, "type");
        final int formateDateIndex = r.t.n.r0(cursor, "formatted_date");
        final int externalIdIndex = r.t.n.r0(cursor, "external_id");
        final int viewsIndex = r.t.n.r0(cursor, "views");
        final int likesIndex = r.t.n.r0(cursor, "likes");
        final int likedIndex = r.t.n.r0(cursor, "is_liked");
        final int newIndex = r.t.n.r0(cursor, "is_new");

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
            newsItem.setType(cursor.getString(typeIndex));
            newsItem.setFormattedDate(cursor.getString(formateDateIndex));
            newsItem.setExternalId(cursor.getInt(externalIdIndex));
            newsItem.setViews(cursor.getInt(viewsIndex));
            newsItem.setLikes(cursor.getInt(likesIndex));
            newsItem.setLiked(cursor.getInt(likedIndex) != 0);
            newsItem.setNew(cursor.getInt(newIndex) != 0);
            newsList.add(newsItem);
        }
        return newsList;
    }
}
