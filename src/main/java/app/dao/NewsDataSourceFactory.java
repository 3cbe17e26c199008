package app.dao;

import com.brasania.kissfm.models.News;

public class NewsDataSourceFactory extends r.s.e_2.a<Integer, News> {
    public final NewsDao2 newsDao;
    public final r.v.m query;

    public NewsDataSourceFactory(NewsDao2 newsDao, r.v.m query) {
        this.newsDao = newsDao;
        this.query = query;
    }

    @Override
    public r.s.e_2 a() {
        return new NewsDataSource(this, newsDao.database, query, false, "news");
    }
}
