/*
 * Stores podcast episodes in the podcasts table through Room and tracks per-episode counters, a
 * download state, a file path and a size. The constructor prepares an ignoring insert, a full-row
 * update keyed by link, and shared statements keyed by external_id. The single-statement writes
 * bind their arguments and run inside a transaction, and those using shared statements release
 * them in finally. Reads return plain lists on the calling thread, RxJava streams that RxRoom
 * refreshes when the podcasts table changes, a one-shot Single, or a paging factory. updateAll and
 * updateDownloadingPodcasts run the interface's default body in one transaction, so it commits as
 * a whole.
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import com.brasania.kissfm.models.Podcast;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;

public final class PodcastDaoImpl implements PodcastDao {
    /**
     * Public; PodcastDataSourceFactory reads it from the DAO it is given, and every statement
     * below is compiled against it.
     */
    public final RoomDatabase database;
    public final EntityInsertionAdapter<Podcast> insertionAdapter;
    /**
     * Used by update(); it finds rows by link, so link acts as the key for a full-row write.
     */
    public final EntityDeletionOrUpdateAdapter<Podcast> updateAdapter;
    /**
     * Removes every podcast row and binds no arguments.
     */
    public final SharedSQLiteStatement clearStatement;
    public final SharedSQLiteStatement updateLikedStatement;
    /**
     * Counts a play and clears the is_new flag in one statement for the given external_id.
     */
    public final SharedSQLiteStatement incrementPlayedStatement;
    public final SharedSQLiteStatement updateDownloadStatement;
    public final SharedSQLiteStatement markDownloadedStatement;
    /**
     * Backs restorePodcast, a conditional write that changes a row only while its state still
     * equals an expected value.
     */
    public final SharedSQLiteStatement updateStateStatement;

    public PodcastDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Podcast>(database) {
            @Override
            public String createQuery() {
                // With OR IGNORE, a row that conflicts with an existing key is skipped and the
                // stored row stays as it was; bind positions 1 to 18 follow this column list.
                return "INSERT OR IGNORE INTO `podcasts` (`link`,`liked`,`played`,`downloaded`,`updated`,`is_new`,`is_liked`,`date_ts`,`image`,`name`,`artist`,`image_color`,`external_id`,`duration`,`state`,`size`,`path`,`downloadId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Podcast value) {
                if (value.getLink() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getLink());
                }
                stmt.bindLong(2, value.getLiked());
                stmt.bindLong(3, value.getPlayed());
                stmt.bindLong(4, value.getDownloaded());
                stmt.bindLong(5, value.getUpdated());
                // Booleans are stored as 1 or 0, and getAllPodcasts turns them back with != 0.
                final int _tmp = value.isNew() ? 1 : 0;
                stmt.bindLong(6, _tmp);
                final int _tmp_1 = value.isLiked() ? 1 : 0;
                stmt.bindLong(7, _tmp_1);
                stmt.bindLong(8, value.getDateTs());
                if (value.getImage() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getImage());
                }
                if (value.getName() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getName());
                }
                if (value.getArtist() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getArtist());
                }
                if (value.getImageColor() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getImageColor());
                }
                stmt.bindLong(13, value.getExternalId());
                stmt.bindLong(14, value.getDuration());
                // State is stored as the string from Converters.stateToString; the WHERE clauses
                // here bind the same conversion, while getAllPodcasts and getLatestNetworkPodcasts
                // compare against the literal 'NETWORK'.
                final String _tmp_2 = Converters.stateToString(value.getState());
                if (_tmp_2 == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, _tmp_2);
                }
                stmt.bindLong(16, value.getSize());
                if (value.getPath() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getPath());
                }
                stmt.bindLong(18, value.getDownloadId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Podcast>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint failure abort this statement with an error; the row
                // to change is found by its current link, bound at position 19.
                return "UPDATE OR ABORT `podcasts` SET `link` = ?,`liked` = ?,`played` = ?,`downloaded` = ?,`updated` = ?,`is_new` = ?,`is_liked` = ?,`date_ts` = ?,`image` = ?,`name` = ?,`artist` = ?,`image_color` = ?,`external_id` = ?,`duration` = ?,`state` = ?,`size` = ?,`path` = ?,`downloadId` = ? WHERE `link` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Podcast value) {
                // Positions 1 to 18 repeat the insert binding in the same column order, so a
                // column added to one adapter must be added to both.
                if (value.getLink() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getLink());
                }
                stmt.bindLong(2, value.getLiked());
                stmt.bindLong(3, value.getPlayed());
                stmt.bindLong(4, value.getDownloaded());
                stmt.bindLong(5, value.getUpdated());
                final int _tmp = value.isNew() ? 1 : 0;
                stmt.bindLong(6, _tmp);
                final int _tmp_1 = value.isLiked() ? 1 : 0;
                stmt.bindLong(7, _tmp_1);
                stmt.bindLong(8, value.getDateTs());
                if (value.getImage() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getImage());
                }
                if (value.getName() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getName());
                }
                if (value.getArtist() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getArtist());
                }
                if (value.getImageColor() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getImageColor());
                }
                stmt.bindLong(13, value.getExternalId());
                stmt.bindLong(14, value.getDuration());
                final String _tmp_2 = Converters.stateToString(value.getState());
                if (_tmp_2 == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, _tmp_2);
                }
                stmt.bindLong(16, value.getSize());
                if (value.getPath() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getPath());
                }
                stmt.bindLong(18, value.getDownloadId());
                // Position 19 is the WHERE key: the same link is written and used to find the row,
                // so this update never changes a row's link.
                if (value.getLink() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getLink());
                }
            }
        };
        this.clearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM podcasts";
                return _query;
            }
        };
        this.updateLikedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The first argument sets the flag and the second is added to the counter, so
                // liked = 5 becomes 6 with a delta of 1 and 4 with a delta of -1.
                final String _query = "UPDATE podcasts SET is_liked = ?, liked = liked + ? WHERE external_id = ?";
                return _query;
            }
        };
        this.incrementPlayedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // played grows by one per call, and is_new is set to 0 each time, so a played
                // episode stops counting as new.
                final String _query = "UPDATE podcasts SET played = played + 1, is_new = 0 WHERE external_id = ?";
                return _query;
            }
        };
        this.updateDownloadStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Unlike markDownloaded, this records the downloadId and leaves the downloaded
                // counter as it is.
                final String _query = "UPDATE podcasts SET state = ?, downloadId = ?, path = ?, size = ? WHERE external_id = ?";
                return _query;
            }
        };
        this.markDownloadedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Each call adds one to downloaded, even if the episode was downloaded before.
                final String _query = "UPDATE podcasts SET state = ?, downloaded = downloaded + 1, path = ?, size = ? WHERE external_id = ?";
                return _query;
            }
        };
        this.updateStateStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The final state = ? condition means the row is written only while its current
                // state equals the bound expected state.
                final String _query = "UPDATE podcasts SET state = ?, path = ?, size = ? WHERE external_id = ? AND state = ?";
                return _query;
            }
        };
    }

    @Override
    public void markDownloaded(int id, Podcast.State state, String path, long size) {
        database.assertNotSuspendingTransaction();
        // Arguments bind in placeholder order (state, path, size, then id as the external_id key),
        // and a null state or path is stored as SQL NULL.
        final SupportSQLiteStatement _stmt = markDownloadedStatement.acquire();
        final String _tmp = Converters.stateToString(state);
        if (_tmp == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, _tmp);
        }
        if (path == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, path);
        }
        _stmt.bindLong(3, size);
        _stmt.bindLong(4, id);
        database.beginTransaction();
        try {
            // The statement runs inside the transaction bracket. endTransaction() in finally ends
            // the transaction whether or not the update throws.
            _stmt.executeUpdateDelete();
            // The row count is dropped, so a caller cannot tell whether any row had that
            // external_id.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // release the shared statement so it can be reused
            markDownloadedStatement.release(_stmt);
        }
    }

    @Override
    public List<Podcast> getAllPodcasts() {
        // Keeps every row whose state is not NETWORK, plus NETWORK rows that are liked or new; a
        // row with a NULL state passes only through the liked or new tests, since NULL !=
        // 'NETWORK' is not true in SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM podcasts WHERE state != 'NETWORK' OR is_liked = 1 OR is_new = 1", 0);
        database.assertNotSuspendingTransaction();
        // false skips copying the cursor into memory, and null means no cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up once by name before the loop; getColumnIndexOrThrow
            // throws if any of these columns is absent from the result.
            final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
            final int _cursorIndexOfLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "liked");
            final int _cursorIndexOfPlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "played");
            final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
            final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
            final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "is_new");
            final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
            final int _cursorIndexOfDateTs = CursorUtil.getColumnIndexOrThrow(_cursor, "date_ts");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfImageColor = CursorUtil.getColumnIndexOrThrow(_cursor, "image_color");
            final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "external_id");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
            // Sized to the row count, so the list does not grow while it fills.
            final List<Podcast> _result = new ArrayList<Podcast>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Podcast _item = new Podcast();
                _item.setLink(_cursor.getString(_cursorIndexOfLink));
                // This int overload stores the like counter, and the boolean overload below stores
                // the is_liked flag, so both setLiked calls are needed.
                _item.setLiked(_cursor.getInt(_cursorIndexOfLiked));
                _item.setPlayed(_cursor.getInt(_cursorIndexOfPlayed));
                _item.setDownloaded(_cursor.getInt(_cursorIndexOfDownloaded));
                _item.setUpdated(_cursor.getLong(_cursorIndexOfUpdated));
                final int _tmpIsNew;
                _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew);
                // Any nonzero value reads as true, so 1 and 2 both give true.
                _item.setNew(_tmpIsNew != 0);
                final int _tmpIsLiked;
                _tmpIsLiked = _cursor.getInt(_cursorIndexOfIsLiked);
                _item.setLiked(_tmpIsLiked != 0);
                _item.setDateTs(_cursor.getLong(_cursorIndexOfDateTs));
                _item.setImage(_cursor.getString(_cursorIndexOfImage));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setArtist(_cursor.getString(_cursorIndexOfArtist));
                _item.setImageColor(_cursor.getString(_cursorIndexOfImageColor));
                _item.setExternalId(_cursor.getInt(_cursorIndexOfExternalId));
                _item.setDuration(_cursor.getLong(_cursorIndexOfDuration));
                // The stored string goes back through Converters, the reverse of the conversion
                // used when binding.
                _item.setState(Converters.stateFromString(_cursor.getString(_cursorIndexOfState)));
                _item.setSize(_cursor.getLong(_cursorIndexOfSize));
                _item.setPath(_cursor.getString(_cursorIndexOfPath));
                _item.setDownloadId(_cursor.getLong(_cursorIndexOfDownloadId));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both run even when mapping throws, so the cursor is closed and the query object goes
            // back to Room's pool; neither may be used after this.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Long> insertAll(List<Podcast> podcasts) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // All podcasts are inserted under one transaction, and setTransactionSuccessful() is reached only after every
            // insert has returned.
            List<Long> _result = insertionAdapter.insertAndReturnIdsList(podcasts);
            database.setTransactionSuccessful();
            // The list holds one row id per input podcast in input order, and a podcast skipped by
            // OR IGNORE gets -1.
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int updateDownloadState(int id, Podcast.State state, long downloadId, String path,
            long size) {
        database.assertNotSuspendingTransaction();
        // Binds state, downloadId, path and size, then id as the external_id key, matching the
        // placeholders of updateDownloadStatement.
        final SupportSQLiteStatement _stmt = updateDownloadStatement.acquire();
        final String _tmp = Converters.stateToString(state);
        if (_tmp == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, _tmp);
        }
        _stmt.bindLong(2, downloadId);
        if (path == null) {
            _stmt.bindNull(3);
        } else {
            _stmt.bindString(3, path);
        }
        _stmt.bindLong(4, size);
        _stmt.bindLong(5, id);
        database.beginTransaction();
        try {
            // The row count from executeUpdateDelete() is returned unchanged.
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            // release the shared statement so it can be reused
            updateDownloadStatement.release(_stmt);
        }
    }

    @Override
    public void updateAll(List<Podcast> podcasts) {
        database.beginTransaction();
        try {
            // Whatever the interface's default body writes through this DAO is committed only if it
            // returns without throwing.
            PodcastDao.DefaultImpls.updateAll(this, podcasts);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int update(Podcast podcast) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle() binds the podcast's fields, runs the update and returns the number of rows
            // changed, 0 when no row has this link.
            final int _total = updateAdapter.handle(podcast);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateDownloadingPodcasts(List<Integer> ids, Podcast.State state, long downloadId,
            String path, long size) {
        database.beginTransaction();
        try {
            // The default body receives every argument unchanged; everything it writes for the ids
            // list commits together, or nothing does if it throws.
            PodcastDao.DefaultImpls.updateDownloadingPodcasts(this, ids, state, downloadId, path, size);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int updateState(int id, Podcast.State state) {
        // Goes through executeUpdate with a freshly compiled statement rather than a shared one;
        // the state string binds first and id second, matching the placeholders.
        return executeUpdate("UPDATE podcasts SET state = ? WHERE external_id = ?",
                Converters.stateToString(state), id);
    }

    @Override
    public int updateState(int id, Podcast.State state, long downloadId) {
        // Same as the two-argument form but also records downloadId; arguments bind as state,
        // downloadId, id.
        return executeUpdate("UPDATE podcasts SET state = ?, downloadId = ? WHERE external_id = ?",
                Converters.stateToString(state), downloadId, id);
    }

    @Override
    public int restorePodcast(int id, Podcast.State state, String path, long size,
            Podcast.State expectedState) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateStateStatement.acquire();
        // Binding follows updateStateStatement: new state, path, size, external_id, then the
        // expected current state.
        _stmt.bindString(1, Converters.stateToString(state));
        _stmt.bindString(2, path);
        _stmt.bindLong(3, size);
        _stmt.bindLong(4, id);
        _stmt.bindString(5, Converters.stateToString(expectedState));
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            // Returns the rows changed: if the stored state is A, expectedState A writes the new
            // values, while expectedState B leaves the row untouched and gives 0.
            return _result;
        } finally {
            database.endTransaction();
            updateStateStatement.release(_stmt);
        }
    }

    @Override
    public List<Podcast> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM podcasts", 0);
        database.assertNotSuspendingTransaction();
        try {
            // call() runs synchronously here; checked exceptions are wrapped in RuntimeException
            // and unchecked ones are rethrown as they are.
            return new PodcastSnapshotQuery(this, _statement).call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getCount() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM podcasts", 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // count(*) yields one row, and the 0 branch covers a cursor with no first row.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public DataSource.Factory<Integer, Podcast> getPodcastsByQuery(SupportSQLiteQuery query) {
        // No query runs here; each DataSource the factory creates runs the caller's query when
        // pages are loaded.
        return new PodcastDataSourceFactory(this, query);
    }

    @Override
    public Observable<List<Podcast>> getLatestNetworkPodcasts() {
        // Newest first by date_ts, at most 50 rows, and only rows whose state is the literal
        // NETWORK.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM podcasts WHERE state = 'NETWORK' ORDER BY date_ts DESC LIMIT 50", 0);
        // RxRoom reruns PodcastQuery and emits a new list whenever the podcasts table is
        // invalidated, including by the writes in this class.
        return RxRoom.createObservable(database, false, new String[] {"podcasts"}, new PodcastQuery(this, _statement));
    }

    @Override
    public Observable<List<Podcast>> getPodcasts() {
        // Every row, newest first, with the same refresh behaviour as getLatestNetworkPodcasts.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM podcasts ORDER BY date_ts DESC", 0);
        return RxRoom.createObservable(database, false, new String[] {"podcasts"}, new PodcastQuery(this, _statement));
    }

    @Override
    public Single<List<Podcast>> podcastList(Podcast.State state) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM podcasts WHERE state = ?", 1);
        _statement.bindString(1, Converters.stateToString(state));
        // createSingle runs PodcastListQuery once per subscription and emits its list; unlike the
        // Observable methods, it does not rerun when the table changes.
        return RxRoom.createSingle(new PodcastListQuery(this, _statement));
    }

    @Override
    public void deleteOfExternalIds(List<Integer> ids) {
        final StringBuilder _sql = StringUtil.newStringBuilder();
        _sql.append("DELETE FROM podcasts WHERE external_id IN (");
        // One placeholder per id, so three ids give DELETE FROM podcasts WHERE external_id IN
        // (?,?,?).
        StringUtil.appendPlaceholders(_sql, ids.size());
        _sql.append(")");
        // toArray() yields Integer values, which SimpleSQLiteQuery.bind binds as integers in list
        // order; the deleted-row count is discarded.
        executeUpdate(_sql.toString(), ids.toArray());
    }

    @Override
    public Single<Integer> updateLiked(boolean liked, int delta, int externalId) {
        // Deferred until subscription, and each subscriber runs UpdatePodcastLikeTask with these
        // arguments again.
        return Single.fromCallable(new UpdatePodcastLikeTask(this, liked, delta, externalId));
    }

    @Override
    public Single<Integer> markPlayed(int id) {
        // As with updateLiked, the task runs once per subscription, not when this method is
        // called.
        return Single.fromCallable(new MarkPodcastPlayedTask(this, id));
    }

    // Compiles the statement, binds the arguments in placeholder order and runs it in a transaction
    private int executeUpdate(String sql, Object... args) {
        database.assertNotSuspendingTransaction();
        // A new statement is compiled on every call, unlike the shared statements prepared in the
        // constructor.
        final SupportSQLiteStatement _stmt = database.compileStatement(sql);
        // The arguments must match the placeholders in count and order, and a null argument binds
        // SQL NULL.
        SimpleSQLiteQuery.bind(_stmt, args);
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            // The result is the number of rows the statement changed.
            return _result;
        } finally {
            database.endTransaction();
        }
    }
}
