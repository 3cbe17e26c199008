package app.dao;

import com.brasania.kissfm.models.Poster;

public class PosterDataSourceFactory extends r.s.e_2.a<Integer, Poster> {
    public final PosterDao posterDao;
    public final r.v.m query;

    public PosterDataSourceFactory(PosterDao posterDao, r.v.m query) {
        this.posterDao = posterDao;
        this.query = query;
    }

    @Override
    public r.s.e_2 a() {
        return new PosterDataSource(this, posterDao.database, query, false, "posters");
    }
}
