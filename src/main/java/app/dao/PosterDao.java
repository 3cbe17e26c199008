package app.dao;

import app.data.local.util.common.DaoTransactions;

import com.brasania.kissfm.models.Poster;

import java.util.List;

public final class PosterDao implements PodcastDao {
    public final r.v.j database;
    public final r.v.c<Poster> insertionAdapter;
    public final r.v.s_2 clearStatement;
    public final r.v.s_2 updateLikedStatement;
    public final r.v.s_2 updateViewedStatement;

    public PosterDao(r.v.j database) {
        this.database = database;
        insertionAdapter = new r.v.c(database) {
            @Override
            public void d(r.x.a.f.f statement, Object value) {
                Poster poster = (Poster) value;
                statement.f.bindLong(1, poster.getExternalId());
                if (poster.getTitle() == null) {
                    statement.f.bindNull(2);
                } else {
                    statement.f.bindString(2, poster.getTitle());
                }
                if (poster.getThumb() == null) {
                    statement.f.bindNull(3);
                } else {
                    statement.f.bindString(3, poster.getThumb());
                }
                if (poster.getImage() == null) {
                    statement.f.bindNull(4);
                } else {
                    statement.f.bindString(4, poster.getImage());
                }
                if (poster.getDescription() == null) {
                    statement.f.bindNull(5);
                } else {
                    statement.f.bindString(5, poster.getDescription());
                }
                statement.f.bindLong(6, poster.getViews());
                statement.f.bindLong(7, poster.getLikes());
                if (poster.getDate() == null) {
                    statement.f.bindNull(8);
                } else {
                    statement.f.bindString(8, poster.getDate());
                }
                if (poster.getFormattedDate() == null) {
                    statement.f.bindNull(9);
                } else {
                    statement.f.bindString(9, poster.getFormattedDate());
                }
                statement.f.bindLong(10, poster.isLiked() ? 1L : 0L);
                statement.f.bindLong(11, poster.isNew() ? 1L : 0L);
            }

            @Override
            public String b() {
                return "INSERT OR IGNORE INTO `posters` (`external_id`,`title`,`thumb`,`image`,`description`,`views`,`likes`,`date`,`formatted_date`,`is_liked`,`is_new`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        clearStatement = new r.v.s_2(database) {
            @Override
            public String b() {
                return "DELETE FROM posters";
            }
        };
        updateLikedStatement = new r.v.s_2(database) {
            @Override
            public String b() {
                return "UPDATE posters SET is_liked = ?, likes = likes + ? WHERE external_id = ?";
            }
        };
        updateViewedStatement = new r.v.s_2(database) {
            @Override
            public String b() {
                return "UPDATE posters SET is_new = 0, views = views + 1 WHERE external_id = ?";
            }
        };
    }

    public void insertAll(List<Poster> list) {
        database.c();
        try {
            DaoTransactions.savePosters(this, list);
            database.l();
        } finally {
            database.g();
        }
    }
}
