package app.dao;

import java.util.concurrent.Callable;

/**
 * Marks one photo album as seen and adds one view.
 */
public class UpdateViewedCall implements Callable {
    public final PhotoAlbumDaoImpl dao;
    public final int externalId;

    public UpdateViewedCall(PhotoAlbumDaoImpl photoAlbumDaoImpl, int externalId) {
        this.dao = photoAlbumDaoImpl;
        this.externalId = externalId;
    }

    @Override
    public Object call() throws Exception {
        Integer updatedRows;
        r.x.a.f.f acquire = this.dao.setViewedStatement.a();
        // The only parameter is the album's external_id; an id with no matching row changes
        // nothing.
        acquire.f.bindLong(1, this.externalId);
        this.dao.__db.c();
        try {
            updatedRows = acquire.c();
            this.dao.__db.l();
        } finally {
            this.dao.__db.g();
            // hand the shared statement back so it can be reused
            r.v.s_2 statement = this.dao.setViewedStatement;
            // The reset happens only when acquire is the statement's held instance; otherwise
            // nothing is handed back.
            if (acquire == statement.c) {
                statement.a.set(false);
            }
        }
        return updatedRows;
    }
}
