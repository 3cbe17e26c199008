/*
 * Maps the PosterDao calls onto SQLite through one RoomDatabase, with an insert adapter for the
 * eleven poster columns and shared statements with fixed SQL that are compiled once and reused.
 * Writes run in transactions marked successful only after the statement returns. Reads either hand
 * a query to PosterDataSourceFactory for paging or wrap PosterQuery in an RxRoom Observable, and
 * markViewed defers MarkPosterViewedTask until a subscriber arrives.
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Observable;
import io.reactivex.Single;

import com.brasania.kissfm.models.Poster;

import java.util.List;

public final class PosterDaoImpl implements PosterDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<Poster> insertionAdapter;
    public final SharedSQLiteStatement clearStatement;
    public final SharedSQLiteStatement updateLikedStatement;
    public final SharedSQLiteStatement updateViewedStatement;

    public PosterDaoImpl(RoomDatabase database) {
        this.database = database;
        // Binds a Poster to the eleven placeholders of the INSERT in column order, with
        // external_id first here; text fields bind NULL when absent and the two flags are stored
        // as 1 or 0.
        insertionAdapter = new EntityInsertionAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                Poster poster = (Poster) value;
                statement.bindLong(1, poster.getExternalId());
                if (poster.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, poster.getTitle());
                }
                if (poster.getThumb() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, poster.getThumb());
                }
                if (poster.getImage() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, poster.getImage());
                }
                if (poster.getDescription() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, poster.getDescription());
                }
                statement.bindLong(6, poster.getViews());
                statement.bindLong(7, poster.getLikes());
                if (poster.getDate() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, poster.getDate());
                }
                if (poster.getFormattedDate() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, poster.getFormattedDate());
                }
                statement.bindLong(10, poster.isLiked() ? 1L : 0L);
                statement.bindLong(11, poster.isNew() ? 1L : 0L);
            }

            @Override
            public String createQuery() {
                // OR IGNORE drops a poster whose row conflicts with a constraint of the table
                // instead of failing the rest of the list.
                return "INSERT OR IGNORE INTO `posters` (`external_id`,`title`,`thumb`,`image`,`description`,`views`,`likes`,`date`,`formatted_date`,`is_liked`,`is_new`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        clearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM posters";
            }
        };
        // Placeholders in order: the new is_liked value, the amount added to likes, and the
        // external_id.
        updateLikedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE posters SET is_liked = ?, likes = likes + ? WHERE external_id = ?";
            }
        };
        updateViewedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE posters SET is_new = 0, views = views + 1 WHERE external_id = ?";
            }
        };
    }

    @Override
    public void replaceAll(List<Poster> list) {
        database.beginTransaction();
        try {
            // clear and insert open their own transactions, which nest inside this one, so an
            // exception in the insert also rolls back the delete and the old posters remain.
            PosterDao.DefaultImpls.replaceAll(this, list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insert(List<Poster> list) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Unlike the news insert, no row ids are collected, so the caller cannot tell which
            // posters were skipped.
            insertionAdapter.insert(list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void clear() {
        database.assertNotSuspendingTransaction();
        // Taken before the transaction and released in finally, so the shared statement is
        // returned for reuse even when the delete throws.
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
    public DataSource.Factory<Integer, Poster> getUpcomingPosters() {
        return new PosterDataSourceFactory(this, RoomSQLiteQuery.acquire("SELECT * FROM posters WHERE date >= date('now') ORDER BY date", 0));
    }

    @Override
    public Observable<Poster> getPosterByExternalId(int id) {
        // One placeholder, bound to the id; false tells RxRoom the query runs outside a
        // transaction, and the Observable runs PosterQuery on subscribe and again each time the
        // posters table changes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM posters WHERE external_id = ?", 1);
        _statement.bindLong(1, id);
        return RxRoom.createObservable(database, false, new String[] {"posters"}, new PosterQuery(this, _statement));
    }

    @Override
    public Single<Integer> markViewed(int id) {
        // fromCallable defers the task until subscription, and each new subscription runs it
        // again.
        return Single.fromCallable(new MarkPosterViewedTask(this, id));
    }
}
