package app.dao;

import android.database.Cursor;

import com.brasania.kissfm.models.Poster;

import java.util.ArrayList;
import java.util.List;

public class PosterDataSource extends r.v.v.a<Poster> {
    public PosterDataSource(PosterDataSourceFactory dataSourceFactory, r.v.j database, r.v.m query, boolean inTransaction, String... tables) {
        super(database, query, inTransaction, tables);
    }

    @Override
    public List<Poster> i(Cursor cursor) {
        final int externalIdIndex = r.t.n.r0(cursor, "external_id");
        final int titleIndex = r.t.n.r0(cursor, "title");
        final int thumbIndex = r.t.n.r0(cursor, "thumb");
        final int imageIndex = r.t.n.r0(cursor, "image");
        final int descriptionIndex = r.t.n.r0(cursor, "description");
        final int viewsIndex = r.t.n.r0(cursor, "views");
        final int likesIndex = r.t.n.r0(cursor, "likes");
        final int dateIndex = r.t.n.r0(cursor, "date");
        final int formateDateIndex = r.t.n.r0(cursor, "formatted_date");
        final int likedIndex = r.t.n.r0(cursor, "is_liked");
        final int newIndex = r.t.n.r0(cursor, "is_new");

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
            poster.setFormattedDate(cursor.getString(formateDateIndex));
            poster.setLiked(cursor.getInt(likedIndex) != 0);
            poster.setNew(cursor.getInt(newIndex) != 0);
            posterList.add(poster);
        }

        return posterList;
    }
}
