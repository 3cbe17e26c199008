package app.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

/**
 * Marks one photo album as seen and adds one view.
 */
public class UpdateViewedCall implements Callable<Integer> {
    public final PhotoAlbumDaoImpl dao;
    public final int externalId;

    public UpdateViewedCall(PhotoAlbumDaoImpl dao, int externalId) {
        this.dao = dao;
        this.externalId = externalId;
    }

    @Override
    public Integer call() throws Exception {
        Integer updatedRows;
        SupportSQLiteStatement stmt = this.dao.setViewedStatement.acquire();
        // The only parameter is the album's external_id; an id with no matching row changes
        // nothing.
        stmt.bindLong(1, this.externalId);
        this.dao.database.beginTransaction();
        try {
            updatedRows = stmt.executeUpdateDelete();
            this.dao.database.setTransactionSuccessful();
        } finally {
            this.dao.database.endTransaction();
            // hand the shared statement back so it can be reused
            // The reset happens only when stmt is the statement's held instance; otherwise
            // nothing is handed back.
            this.dao.setViewedStatement.release(stmt);
        }
        return updatedRows;
    }
}
