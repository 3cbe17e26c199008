package app.dao;

import com.brasania.kissfm.models.Podcast;

public class PodcastDataSourceFactory extends r.s.e_2.a<Integer, Podcast> {

    public final PodcastDaoImpl dao;
    public final r.x.a.e_2 query;

    public PodcastDataSourceFactory(PodcastDaoImpl dao, r.x.a.e_2 query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public r.s.e_2 a() {
        // Each call builds a new data source over the podcasts table with the same query.
        return new PodcastDataSource(this, dao.database, query, false, "podcasts");
    }
}
