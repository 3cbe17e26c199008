/*
 * Sets an album's liked flag and adds a likes delta to its count in one transaction, reusing the
 * DAO's shared setLikedStatement. It returns how many rows matched the external_id, which is 0
 * when none did.
 */
package app.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public class UpdateLikedCall implements Callable<Integer> {
    public final PhotoAlbumDaoImpl dao;
    public final int externalId;
    public final boolean liked;
    public final int likes;

    /**
     * Constructor order is liked, likes, externalId; call() binds them as parameters 1, 2 and 3.
     */
    public UpdateLikedCall(PhotoAlbumDaoImpl dao, boolean liked, int likes, int externalId) {
        this.dao = dao;
        this.liked = liked;
        this.likes = likes;
        this.externalId = externalId;
    }

    @Override
    public Integer call() throws Exception {
        Integer updatedRows;
        SupportSQLiteStatement stmt = this.dao.setLikedStatement.acquire();
        stmt.bindLong(1, this.liked ? 1L : 0L);
        // Added to the stored likes, not assigned: liked true with a delta of 1 turns 10 likes
        // into 11.
        stmt.bindLong(2, this.likes);
        stmt.bindLong(3, this.externalId);
        this.dao.database.beginTransaction();
        try {
            updatedRows = stmt.executeUpdateDelete();
            this.dao.database.setTransactionSuccessful();
        } finally {
            this.dao.database.endTransaction();
            // hand the shared statement back so it can be reused
            // The reset happens only when stmt is the statement's held instance.
            this.dao.setLikedStatement.release(stmt);
        }
        return updatedRows;
    }
}
