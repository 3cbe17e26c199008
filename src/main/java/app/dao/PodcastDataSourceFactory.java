/*
 * Paging factory that builds a PodcastDataSource for one caller-supplied query over the podcasts
 * table.
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.brasania.kissfm.models.Podcast;

public class PodcastDataSourceFactory extends DataSource.Factory<Integer, Podcast> {

    public final PodcastDaoImpl dao;
    public final SupportSQLiteQuery query;

    public PodcastDataSourceFactory(PodcastDaoImpl dao, SupportSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public DataSource create() {
        // Paging calls create() for each new generation after invalidation, so each generation
        // gets a fresh source.
        return new PodcastDataSource(this, dao.database, query, false, "podcasts");
    }
}
