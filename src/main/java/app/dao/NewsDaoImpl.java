/*
 * Maps the NewsDao calls onto SQLite through one RoomDatabase: two adapters bind a News object's
 * fourteen columns for insert and update, and three shared statements hold fixed SQL that is
 * compiled once and reused. Writes run inside a transaction that is marked successful only after
 * the statement returns, so a failure rolls it back. replaceAll wraps the interface's
 * clear-then-insert body in an outer transaction. The two reads hand their query to
 * NewsDataSourceFactory for paging or to NewsListQuery for a one-off list.
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brasania.kissfm.models.News;

import java.util.List;

public final class NewsDaoImpl implements NewsDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<News> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<News> updateAdapter;
    public final SharedSQLiteStatement clearStatement;
    public final SharedSQLiteStatement updateLikedStatement;
    public final SharedSQLiteStatement updateViewedStatement;

    public NewsDaoImpl(RoomDatabase database) {
        this.database = database;
        // Binds a News to the fourteen placeholders of the INSERT in the same order as its column
        // list; each of the nine text fields binds NULL when absent, and the two booleans are
        // stored as 1 or 0.
        insertionAdapter = new EntityInsertionAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                News news = (News) value;
                if (news.getContent() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, news.getContent());
                }
                if (news.getLink() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, news.getLink());
                }
                if (news.getThumb() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, news.getThumb());
                }
                if (news.getThumbColor() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, news.getThumbColor());
                }
                if (news.getTitle() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, news.getTitle());
                }
                if (news.getDate() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, news.getDate());
                }
                if (news.getImage() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, news.getImage());
                }
                if (news.getType() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, news.getType());
                }
                if (news.getFormattedDate() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, news.getFormattedDate());
                }
                statement.bindLong(10, news.getExternalId());
                statement.bindLong(11, news.getViews());
                statement.bindLong(12, news.getLikes());
                statement.bindLong(13, news.isLiked() ? 1L : 0L);
                statement.bindLong(14, news.isNew() ? 1L : 0L);
            }

            @Override
            public String createQuery() {
                // OR IGNORE skips a News whose row would break a constraint of the table instead
                // of failing the whole batch; that item's id comes back as -1 from
                // insertAndReturnIds.
                return "INSERT OR IGNORE INTO `news` (`content`,`link`,`thumb`,`thumb_color`,`title`,`date`,`image`,`type`,`formatted_date`,`external_id`,`views`,`likes`,`is_liked`,`is_new`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Binds the same fourteen columns in the same order as the insert adapter, then
        // external_id once more as placeholder fifteen, so the row is found by its external_id and
        // that column is rewritten with the value it already has.
        updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                News news = (News) value;
                if (news.getContent() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, news.getContent());
                }
                if (news.getLink() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, news.getLink());
                }
                if (news.getThumb() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, news.getThumb());
                }
                if (news.getThumbColor() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, news.getThumbColor());
                }
                if (news.getTitle() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, news.getTitle());
                }
                if (news.getDate() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, news.getDate());
                }
                if (news.getImage() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, news.getImage());
                }
                if (news.getType() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, news.getType());
                }
                if (news.getFormattedDate() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, news.getFormattedDate());
                }
                statement.bindLong(10, news.getExternalId());
                statement.bindLong(11, news.getViews());
                statement.bindLong(12, news.getLikes());
                statement.bindLong(13, news.isLiked() ? 1L : 0L);
                statement.bindLong(14, news.isNew() ? 1L : 0L);
                // WHERE clause key
                statement.bindLong(15, news.getExternalId());
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint failure undo this one statement's changes and raise
                // an error to the caller.
                return "UPDATE OR ABORT `news` SET `content` = ?,`link` = ?,`thumb` = ?,`thumb_color` = ?,`title` = ?,`date` = ?,`image` = ?,`type` = ?,`formatted_date` = ?,`external_id` = ?,`views` = ?,`likes` = ?,`is_liked` = ?,`is_new` = ? WHERE `external_id` = ?";
            }
        };
        clearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM news";
            }
        };
        // Placeholders in order: the new is_liked value, the amount added to likes, and the
        // external_id; binding 1 and 1 for a row with 5 likes leaves it liked with 6.
        updateLikedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE news SET is_liked = ?, likes = likes + ? WHERE external_id = ?";
            }
        };
        // Only the external_id is bound; each run clears is_new and adds one to views, so two runs
        // on one row count two views.
        updateViewedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE news SET is_new = 0, views = views + 1 WHERE external_id = ?";
            }
        };
    }

    @Override
    public List<Long> insertAndReturnIds(List<News> list) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        List<Long> ids;
        try {
            // Gives one row id per item in list order, -1 for an item skipped by OR IGNORE, so
            // callers can match ids to items by index. If the insert throws, the finally block
            // ends the transaction unsuccessfully and the exception leaves before the return.
            ids = insertionAdapter.insertAndReturnIdsList(list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return ids;
    }

    @Override
    public void replaceAll(List<News> list) {
        // clear and insertAndReturnIds begin transactions of their own, which nest inside this
        // one; if the insert throws, the delete is rolled back with it and the old news stays in
        // place.
        database.beginTransaction();
        try {
            NewsDao.DefaultImpls.replaceAll(this, list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void clear() {
        database.assertNotSuspendingTransaction();
        // The shared statement is taken before the transaction and given back in finally, so it is
        // returned for reuse whether the delete succeeds or throws; the deleted row count is not
        // used.
        final SupportSQLiteStatement _stmt = clearStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            clearStatement.release(_stmt);
        }
    }

    @Override
    public DataSource.Factory<Integer, News> allNews() {
        // The query has no parameters, hence the argument 0; NewsDataSourceFactory receives this
        // DAO and the query and builds the paged sources from them.
        return new NewsDataSourceFactory(this, RoomSQLiteQuery.acquire("SELECT * FROM news ORDER BY date DESC", 0));
    }

    @Override
    public List<News> getLikedOrNewNews() {
        // Runs on the calling thread and blocks until NewsListQuery has read every matching row.
        // Unchecked exceptions pass through as they are, and checked ones are wrapped in
        // RuntimeException because this method declares none.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM news WHERE is_liked = 1 OR is_new = 1", 0);
        database.assertNotSuspendingTransaction();
        try {
            return new NewsListQuery(this, _statement).call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
