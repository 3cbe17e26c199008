/*
 * Reads and writes photo albums in the photo_albums table through Room adapters and shared
 * statements built once in the constructor and reused by every call. Inserts skip albums that
 * conflict with an existing row, and updates rewrite every column of the row matched by
 * external_id. getLikedOrNew reads back the albums flagged as liked or new. The photo list is kept
 * as one JSON text column, encoded with Converters.listToJson on write and decoded with
 * Converters.listFromJson on read. Each write runs inside a transaction, and the liked and viewed
 * statements are driven by separate call objects that reach into this DAO's public fields.
 */
package app.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import com.brasania.kissfm.models.PhotoAlbum;

import java.util.ArrayList;
import java.util.List;

public final class PhotoAlbumDaoImpl implements PhotoAlbumDao {
    /**
     * Shared with the query and call objects in this package, which run their statements against
     * it.
     */
    public final RoomDatabase database;
    public final SharedSQLiteStatement deleteAllStatement;
    /**
     * Built once; Room compiles and caches the INSERT statement and binds each album in turn.
     */
    public final EntityInsertionAdapter<PhotoAlbum> __insertionAdapterOfPhotoAlbum;
    public final EntityDeletionOrUpdateAdapter<PhotoAlbum> __updateAdapterOfPhotoAlbum;
    /**
     * Binds is_liked, then a likes delta, then external_id, in that order.
     */
    public final SharedSQLiteStatement setLikedStatement;
    public final SharedSQLiteStatement setViewedStatement;

    public PhotoAlbumDaoImpl(RoomDatabase database) {
        this.database = database;
        this.__insertionAdapterOfPhotoAlbum = new EntityInsertionAdapter<PhotoAlbum>(database) {
            @Override
            public String createQuery() {
                // OR IGNORE makes a conflicting row a no-op instead of an error. Re-inserting an
                // album already stored leaves the stored row unchanged, including its is_liked and
                // is_new flags.
                return "INSERT OR IGNORE INTO `photo_albums` (`external_id`,`name`,`link`,`views`,`likes`,`date`,`formatted_date`,`photo_count`,`is_liked`,`is_new`,`thumb`,`thumb_color`,`photos`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PhotoAlbum value) {
                // Placeholder numbers follow the column order in createQuery(); adding a column means
                // renumbering every bind after it.
                statement.bindLong(1, value.getExternalId());
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }
                if (value.getLink() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getLink());
                }
                statement.bindLong(4, value.getViews());
                statement.bindLong(5, value.getLikes());
                if (value.getDate() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getDate());
                }
                if (value.getFormattedDate() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getFormattedDate());
                }
                statement.bindLong(8, value.getPhotoCount());
                statement.bindLong(9, value.isLiked() ? 1L : 0L);
                statement.bindLong(10, value.isNew() ? 1L : 0L);
                if (value.getThumb() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getThumb());
                }
                if (value.getThumbColor() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getThumbColor());
                }
                // The photo list is serialised to JSON text so the whole list fits in the one
                // photos column.
                String photosJson = Converters.listToJson(value.getPhotos());
                statement.bindString(13, photosJson);
            }
        };
        this.__updateAdapterOfPhotoAlbum = new EntityDeletionOrUpdateAdapter<PhotoAlbum>(database) {
            @Override
            public String createQuery() {
                // The WHERE clause uses external_id as the key, bound again as parameter 14, so
                // the SET of external_id writes back the same value. OR ABORT stops this statement
                // on a constraint failure and raises it as an exception.
                return "UPDATE OR ABORT `photo_albums` SET `external_id` = ?,`name` = ?,`link` = ?,`views` = ?,`likes` = ?,`date` = ?,`formatted_date` = ?,`photo_count` = ?,`is_liked` = ?,`is_new` = ?,`thumb` = ?,`thumb_color` = ?,`photos` = ? WHERE `external_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PhotoAlbum photoAlbum) {
                statement.bindLong(1, photoAlbum.getExternalId());
                if (photoAlbum.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, photoAlbum.getName());
                }
                if (photoAlbum.getLink() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, photoAlbum.getLink());
                }
                statement.bindLong(4, photoAlbum.getViews());
                statement.bindLong(5, photoAlbum.getLikes());
                if (photoAlbum.getDate() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, photoAlbum.getDate());
                }
                if (photoAlbum.getFormattedDate() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, photoAlbum.getFormattedDate());
                }
                statement.bindLong(8, photoAlbum.getPhotoCount());
                statement.bindLong(9, photoAlbum.isLiked() ? 1L : 0L);
                statement.bindLong(10, photoAlbum.isNew() ? 1L : 0L);
                if (photoAlbum.getThumb() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, photoAlbum.getThumb());
                }
                if (photoAlbum.getThumbColor() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, photoAlbum.getThumbColor());
                }
                String photosJson = Converters.listToJson(photoAlbum.getPhotos());
                statement.bindString(13, photosJson);
                // Same value as parameter 1; it selects the row the SET clause rewrites.
                statement.bindLong(14, photoAlbum.getExternalId());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM photo_albums";
            }
        };
        this.setLikedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The second parameter is added to likes rather than assigned: with likes at 10,
                // binding 1 gives 11 and binding -1 gives 9.
                return "UPDATE photo_albums SET is_liked = ?, likes = likes + ? WHERE external_id = ?";
            }
        };
        this.setViewedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Each run clears is_new and counts one more view, so views at 4 becomes 5, and
                // repeated calls keep incrementing.
                return "UPDATE photo_albums SET is_new = 0, views = views + 1 WHERE external_id = ?";
            }
        };
    }

    @Override
    public List<Long> insertAll(List<PhotoAlbum> photoAlbums) {
        // Room's check against calling this blocking method from within a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // setTransactionSuccessful() is reached only if the insert returns normally, while
            // endTransaction() runs on every path.
            List<Long> ids = this.__insertionAdapterOfPhotoAlbum.insertAndReturnIdsList(photoAlbums);
            this.database.setTransactionSuccessful();
            // The list holds one row id per input album, in the same order; an album skipped by OR
            // IGNORE gets -1.
            return ids;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void upsertAll(List<PhotoAlbum> photoAlbums) {
        // The transaction opened here wraps every DAO call made by the default body. Their own
        // begin/end pairs nest inside it, so all their writes commit or roll back together.
        this.database.beginTransaction();
        try {
            // Delegated to the interface's default body; an exception from it skips
            // setTransactionSuccessful() while endTransaction() still runs.
            PhotoAlbumDao.DefaultImpls.upsertAll(this, photoAlbums);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<PhotoAlbum> getLikedOrNew() {
        // Zero bind arguments. The query comes from Room's pool and goes back with release(),
        // which the finally block does after closing the cursor.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from photo_albums WHERE is_liked = 1 OR is_new = 1", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int externalIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "external_id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int linkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "link");
            int viewsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "views");
            int likesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "likes");
            int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int formattedDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "formatted_date");
            int photoCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "photo_count");
            int isLikedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_liked");
            int isNewIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_new");
            int thumbIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumb");
            int thumbColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_color");
            int photosIndex = CursorUtil.getColumnIndexOrThrow(cursor, "photos");
            // Pre-sized to the row count. With no matching rows the loop never runs and an empty
            // list is returned, not null.
            ArrayList<PhotoAlbum> photoAlbums = new ArrayList<>(cursor.getCount());
            // moveToNext starts from the position before the first row, so every row is visited
            // once in cursor order.
            while (cursor.moveToNext()) {
                PhotoAlbum photoAlbum = new PhotoAlbum();
                photoAlbum.setExternalId(cursor.getInt(externalIdIndex));
                photoAlbum.setName(cursor.getString(nameIndex));
                photoAlbum.setLink(cursor.getString(linkIndex));
                photoAlbum.setViews(cursor.getInt(viewsIndex));
                photoAlbum.setLikes(cursor.getInt(likesIndex));
                photoAlbum.setDate(cursor.getString(dateIndex));
                photoAlbum.setFormattedDate(cursor.getString(formattedDateIndex));
                photoAlbum.setPhotoCount(cursor.getInt(photoCountIndex));
                photoAlbum.setLiked(cursor.getInt(isLikedIndex) != 0);
                photoAlbum.setNew(cursor.getInt(isNewIndex) != 0);
                photoAlbum.setThumb(cursor.getString(thumbIndex));
                photoAlbum.setThumbColor(cursor.getString(thumbColorIndex));
                // Decodes the JSON text written by Converters.listToJson back into the album's
                // photo list.
                photoAlbum.setPhotos(Converters.listFromJson(cursor.getString(photosIndex)));
                photoAlbums.add(photoAlbum);
            }
            return photoAlbums;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public int update(PhotoAlbum photoAlbum) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle returns the count of rows whose external_id matched. 0 means no stored album
            // had it, and no row is added in that case.
            int _total = this.__updateAdapterOfPhotoAlbum.handle(photoAlbum);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }
}
