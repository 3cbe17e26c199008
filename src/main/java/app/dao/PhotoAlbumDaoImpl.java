package app.dao;

import android.database.Cursor;

import app.analytics.Analytics;

import com.brasania.kissfm.models.PhotoAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the photo_albums table; every statement here identifies an album by external_id.
 */
public final class PhotoAlbumDaoImpl implements ChartDao2 {
    public final r.v.j __db;
    public final r.v.s_2 deleteAllStatement;
    public final r.v.c<PhotoAlbum> __insertionAdapterOfPhotoAlbum;
    public final r.v.b<PhotoAlbum> __updateAdapterOfPhotoAlbum;
    public final r.v.s_2 setLikedStatement;
    public final r.v.s_2 setViewedStatement;

    public PhotoAlbumDaoImpl(r.v.j database) {
        this.__db = database;
        this.__insertionAdapterOfPhotoAlbum = new r.v.c<PhotoAlbum>(database) {
            @Override
            public String b() {
                // OR IGNORE makes a constraint clash skip that album without failing the batch;
                // the stored row keeps its old values.
                return "INSERT OR IGNORE INTO `photo_albums` (`external_id`,`name`,`link`,`views`,`likes`,`date`,`formatted_date`,`photo_count`,`is_liked`,`is_new`,`thumb`,`thumb_color`,`photos`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void d(r.x.a.f.f statement, PhotoAlbum value) {
                // Placeholder numbers follow the column order in b(); adding a column means
                // renumbering every bind after it.
                statement.f.bindLong(1, value.getExternalId());
                if (value.getName() == null) {
                    statement.f.bindNull(2);
                } else {
                    statement.f.bindString(2, value.getName());
                }
                if (value.getLink() == null) {
                    statement.f.bindNull(3);
                } else {
                    statement.f.bindString(3, value.getLink());
                }
                statement.f.bindLong(4, value.getViews());
                statement.f.bindLong(5, value.getLikes());
                if (value.getDate() == null) {
                    statement.f.bindNull(6);
                } else {
                    statement.f.bindString(6, value.getDate());
                }
                if (value.getFormattedDate() == null) {
                    statement.f.bindNull(7);
                } else {
                    statement.f.bindString(7, value.getFormattedDate());
                }
                statement.f.bindLong(8, value.getPhotoCount());
                // Booleans are stored as 1 or 0.
                statement.f.bindLong(9, value.isLiked() ? 1L : 0L);
                statement.f.bindLong(10, value.isNew() ? 1L : 0L);
                if (value.getThumb() == null) {
                    statement.f.bindNull(11);
                } else {
                    statement.f.bindString(11, value.getThumb());
                }
                if (value.getThumbColor() == null) {
                    statement.f.bindNull(12);
                } else {
                    statement.f.bindString(12, value.getThumbColor());
                }
                // The whole photo list goes into column 13 as a single JSON string.
                String photosJson = Converters.listToJson(value.getPhotos());
                statement.f.bindString(13, photosJson);
            }
        };
        this.__updateAdapterOfPhotoAlbum = new r.v.b<PhotoAlbum>(database) {
            @Override
            public String b() {
                // OR ABORT makes a constraint clash fail the statement. external_id is both set
                // and matched from the same album, so this update never changes the key.
                return "UPDATE OR ABORT `photo_albums` SET `external_id` = ?,`name` = ?,`link` = ?,`views` = ?,`likes` = ?,`date` = ?,`formatted_date` = ?,`photo_count` = ?,`is_liked` = ?,`is_new` = ?,`thumb` = ?,`thumb_color` = ?,`photos` = ? WHERE `external_id` = ?";
            }

            @Override
            public void d(r.x.a.f.f statement, PhotoAlbum photoAlbum) {
                statement.f.bindLong(1, photoAlbum.getExternalId());
                if (photoAlbum.getName() == null) {
                    statement.f.bindNull(2);
                } else {
                    statement.f.bindString(2, photoAlbum.getName());
                }
                if (photoAlbum.getLink() == null) {
                    statement.f.bindNull(3);
                } else {
                    statement.f.bindString(3, photoAlbum.getLink());
                }
                statement.f.bindLong(4, photoAlbum.getViews());
                statement.f.bindLong(5, photoAlbum.getLikes());
                if (photoAlbum.getDate() == null) {
                    statement.f.bindNull(6);
                } else {
                    statement.f.bindString(6, photoAlbum.getDate());
                }
                if (photoAlbum.getFormattedDate() == null) {
                    statement.f.bindNull(7);
                } else {
                    statement.f.bindString(7, photoAlbum.getFormattedDate());
                }
                statement.f.bindLong(8, photoAlbum.getPhotoCount());
                statement.f.bindLong(9, photoAlbum.isLiked() ? 1L : 0L);
                statement.f.bindLong(10, photoAlbum.isNew() ? 1L : 0L);
                if (photoAlbum.getThumb() == null) {
                    statement.f.bindNull(11);
                } else {
                    statement.f.bindString(11, photoAlbum.getThumb());
                }
                if (photoAlbum.getThumbColor() == null) {
                    statement.f.bindNull(12);
                } else {
                    statement.f.bindString(12, photoAlbum.getThumbColor());
                }
                String photosJson = Converters.listToJson(photoAlbum.getPhotos());
                statement.f.bindString(13, photosJson);
                // Same value as placeholder 1, so the row is matched by the id it already has.
                statement.f.bindLong(14, photoAlbum.getExternalId());
            }
        };
        this.deleteAllStatement = new r.v.s_2(database) {
            @Override
            public String b() {
                return "DELETE FROM photo_albums";
            }
        };
        this.setLikedStatement = new r.v.s_2(database) {
            @Override
            public String b() {
                // The second parameter is added to likes, not stored as the count: with likes at
                // 10, binding 1 gives 11 and binding -1 gives 9.
                return "UPDATE photo_albums SET is_liked = ?, likes = likes + ? WHERE external_id = ?";
            }
        };
        this.setViewedStatement = new r.v.s_2(database) {
            @Override
            public String b() {
                // Every run counts another view, even for an album already seen: views 5 becomes 6
                // each time.
                return "UPDATE photo_albums SET is_new = 0, views = views + 1 WHERE external_id = ?";
            }
        };
    }

    @Override
    public List<Long> insertAll(List<PhotoAlbum> photoAlbums) {
        this.__db.b();
        this.__db.c();
        try {
            // l() is reached only if the insert returns normally, while g() runs on every path.
            List<Long> ids = this.__insertionAdapterOfPhotoAlbum.g(photoAlbums);
            this.__db.l();
            return ids;
        } finally {
            this.__db.g();
        }
    }

    @Override
    public void upsertAll(List<PhotoAlbum> photoAlbums) {
        this.__db.c();
        try {
            // Delegated to Analytics with this DAO; it runs between c() and l(), so an exception
            // from it skips l() while g() still runs.
            Analytics.upsertPhotoAlbums(this, photoAlbums);
            this.__db.l();
        } finally {
            this.__db.g();
        }
    }

    @Override
    public List<PhotoAlbum> getLikedOrNew() {
        // The query has no parameters, hence 0; an album that is both liked and new still appears
        // once.
        r.v.m acquire = r.v.m.g("SELECT * from photo_albums WHERE is_liked = 1 OR is_new = 1", 0);
        this.__db.b();
        Cursor cursor = r.v.w.b.b(this.__db, acquire, false, null);
        try {
            int externalIdIndex = r.t.n.r0(cursor, "external_id");
            int nameIndex = r.t.n.r0(cursor, "name");
            int linkIndex = r.t.n.r0(cursor, "link");
            int viewsIndex = r.t.n.r0(cursor, "views");
            int likesIndex = r.t.n.r0(cursor, "likes");
            int dateIndex = r.t.n.r0(cursor, "date");
            int formattedDateIndex = r.t.n.r0(cursor, "formatted_date");
            int photoCountIndex = r.t.n.r0(cursor, "photo_count");
            int isLikedIndex = r.t.n.r0(cursor, "is_liked");
            int isNewIndex = r.t.n.r0(cursor, "is_new");
            int thumbIndex = r.t.n.r0(cursor, "thumb");
            int thumbColorIndex = r.t.n.r0(cursor, "thumb_color");
            int photosIndex = r.t.n.r0(cursor, "photos");
            // An empty table gives an empty list.
            ArrayList<PhotoAlbum> arrayList = new ArrayList<>(cursor.getCount());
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
                photoAlbum.setPhotos(Converters.listFromJson(cursor.getString(photosIndex)));
                arrayList.add(photoAlbum);
            }
            return arrayList;
        } finally {
            cursor.close();
            // Here the query is released as soon as the cursor closes, unlike the Callable
            // queries, which release theirs in finalize().
            acquire.r();
        }
    }
}
