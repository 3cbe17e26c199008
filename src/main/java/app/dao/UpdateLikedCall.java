package app.dao;

import java.util.concurrent.Callable;

/**
 * Sets the liked flag and shifts the like count of one photo album by a delta, in a single
 * statement.
 */
public class UpdateLikedCall implements Callable {
    public final PhotoAlbumDaoImpl dao;
    public final int externalId;
    public final boolean liked;
    public final int likes;

    public UpdateLikedCall(PhotoAlbumDaoImpl photoAlbumDaoImpl, boolean liked, int likes, int externalId) {
        this.dao = photoAlbumDaoImpl;
        this.liked = liked;
        // This is added to the stored count, not assigned: pass +1 or -1, not the new total.
        this.likes = likes;
        this.externalId = externalId;
    }

    @Override
    public Object call() throws Exception {
        Integer updatedRows;
        r.x.a.f.f acquire = this.dao.setLikedStatement.a();
        // Bind order must match the SQL: is_liked, the like delta, then external_id.
        acquire.f.bindLong(1, this.liked ? 1L : 0L);
        acquire.f.bindLong(2, this.likes);
        acquire.f.bindLong(3, this.externalId);
        this.dao.__db.c();
        try {
            updatedRows = acquire.c();
            this.dao.__db.l();
        } finally {
            this.dao.__db.g();
            // hand the shared statement back so it can be reused
            r.v.s_2 statement = this.dao.setLikedStatement;
            // The reset happens only when acquire is the statement's held instance.
            if (acquire == statement.c) {
                statement.a.set(false);
            }
        }
        return updatedRows;
    }
}
