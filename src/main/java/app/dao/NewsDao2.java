package app.dao;

import app.data.local.util.common.DaoTransactions;

import com.brasania.kissfm.models.News;

import java.util.List;

public final class NewsDao2 implements NewsDao {
    public final r.v.j database;
    public final r.v.c<News> insertionAdapter;
    public final r.v.b<News> updateAdapter;
    public final r.v.s_2 clearStatement;
    public final r.v.s_2 updateLikedStatement;
    public final r.v.s_2 updateViewedStatement;

    public NewsDao2(r.v.j database) {
        this.database = database;
        insertionAdapter = new r.v.c(database) {
            @Override
            public void d(r.x.a.f.f statement, Object value) {
                News news = (News) value;
                if (news.getContent() == null) {
                    statement.f.bindNull(1);
                } else {
                    statement.f.bindString(1, news.getContent());
                }
                if (news.getLink() == null) {
                    statement.f.bindNull(2);
                } else {
                    statement.f.bindString(2, news.getLink());
                }
                if (news.getThumb() == null) {
                    statement.f.bindNull(3);
                } else {
                    statement.f.bindString(3, news.getThumb());
                }
                if (news.getThumbColor() == null) {
                    statement.f.bindNull(4);
                } else {
                    statement.f.bindString(4, news.getThumbColor());
                }
                if (news.getTitle() == null) {
                    statement.f.bindNull(5);
                } else {
                    statement.f.bindString(5, news.getTitle());
                }
                if (news.getDate() == null) {
                    statement.f.bindNull(6);
                } else {
                    statement.f.bindString(6, news.getDate());
                }
                if (news.getImage() == null) {
                    statement.f.bindNull(7);
                } else {
                    statement.f.bindString(7, news.getImage());
                }
                if (news.getType() == null) {
                    statement.f.bindNull(8);
                } else {
                    statement.f.bindString(8, news.getType());
                }
                if (news.getFormattedDate() == null) {
                    statement.f.bindNull(9);
                } else {
                    statement.f.bindString(9, news.getFormattedDate());
                }
                statement.f.bindLong(10, news.getExternalId());
                statement.f.bindLong(11, news.getViews());
                statement.f.bindLong(12, news.getLikes());
                statement.f.bindLong(13, news.isLiked() ? 1L : 0L);
                statement.f.bindLong(14, news.isNew() ? 1L : 0L);
            }

            @Override
            public String b() {
                return "INSERT OR IGNORE INTO `news` (`content`,`link`,`thumb`,`thumb_color`,`title`,`date`,`image`,`type`,`formatted_date`,`external_id`,`views`,`likes`,`is_liked`,`is_new`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        updateAdapter = new r.v.b(database) {
            @Override
            public void d(r.x.a.f.f statement, Object value) {
                News news = (News) value;
                if (news.getContent() == null) {
                    statement.f.bindNull(1);
                } else {
                    statement.f.bindString(1, news.getContent());
                }
                if (news.getLink() == null) {
                    statement.f.bindNull(2);
                } else {
                    statement.f.bindString(2, news.getLink());
                }
                if (news.getThumb() == null) {
                    statement.f.bindNull(3);
                } else {
                    statement.f.bindString(3, news.getThumb());
                }
                if (news.getThumbColor() == null) {
                    statement.f.bindNull(4);
                } else {
                    statement.f.bindString(4, news.getThumbColor());
                }
                if (news.getTitle() == null) {
                    statement.f.bindNull(5);
                } else {
                    statement.f.bindString(5, news.getTitle());
                }
                if (news.getDate() == null) {
                    statement.f.bindNull(6);
                } else {
                    statement.f.bindString(6, news.getDate());
                }
                if (news.getImage() == null) {
                    statement.f.bindNull(7);
                } else {
                    statement.f.bindString(7, news.getImage());
                }
                if (news.getType() == null) {
                    statement.f.bindNull(8);
                } else {
                    statement.f.bindString(8, news.getType());
                }
                if (news.getFormattedDate() == null) {
                    statement.f.bindNull(9);
                } else {
                    statement.f.bindString(9, news.getFormattedDate());
                }
                statement.f.bindLong(10, news.getExternalId());
                statement.f.bindLong(11, news.getViews());
                statement.f.bindLong(12, news.getLikes());
                statement.f.bindLong(13, news.isLiked() ? 1L : 0L);
                statement.f.bindLong(14, news.isNew() ? 1L : 0L);
                // WHERE clause key
                statement.f.bindLong(15, news.getExternalId());
            }

            @Override
            public String b() {
                return "UPDATE OR ABORT `news` SET `content` = ?,`link` = ?,`thumb` = ?,`thumb_color` = ?,`title` = ?,`date` = ?,`image` = ?,`type` = ?,`formatted_date` = ?,`external_id` = ?,`views` = ?,`likes` = ?,`is_liked` = ?,`is_new` = ? WHERE `external_id` = ?";
            }
        };
        clearStatement = new r.v.s_2(database) {
            @Override
            public String b() {
                return "DELETE FROM news";
            }
        };
        updateLikedStatement = new r.v.s_2(database) {
            @Override
            public String b() {
                return "UPDATE news SET is_liked = ?, likes = likes + ? WHERE external_id = ?";
            }
        };
        updateViewedStatement = new r.v.s_2(database) {
            @Override
            public String b() {
                return "UPDATE news SET is_new = 0, views = views + 1 WHERE external_id = ?";
            }
        };
    }

    public List<Long> insertAndReturnIds(List<News> list) {
        database.b();
        database.c();
        List<Long> ids;
        try {
            ids = insertionAdapter.g(list);
            database.l();
        } finally {
            database.g();
        }
        return ids;
    }

    public void replaceAll(List<News> list) {
        database.c();
        try {
            DaoTransactions.saveNews(this, list);
            database.l();
        } finally {
            database.g();
        }
    }
}
