package com.brasania.kissfm.db

import androidx.room.Database
import androidx.room.RoomDatabase
import app.dao.ChartDaoImpl
import app.dao.NewsDaoImpl
import app.dao.PhotoAlbumDaoImpl
import app.dao.PodcastDaoImpl
import app.dao.PosterDaoImpl
import app.dao.ScheduleDaoImpl
import app.dao.StatisticsDaoImpl
import app.dao.StreamDaoImpl
import app.dao.VideoDaoImpl
import com.brasania.kissfm.models.Chart
import com.brasania.kissfm.models.News
import com.brasania.kissfm.models.PhotoAlbum
import com.brasania.kissfm.models.Podcast
import com.brasania.kissfm.models.PodcastCategory
import com.brasania.kissfm.models.Poster
import com.brasania.kissfm.models.Schedule
import com.brasania.kissfm.models.Statistics
import com.brasania.kissfm.models.Stream
import com.brasania.kissfm.models.Video

/**
 * Raising the version needs a matching Migration added in DatabaseFactory, or opening an older
 * database drops its tables.
 */
@Database(version = 5,
        entities = [
            Podcast::class,
            PodcastCategory::class,
            Statistics::class,
            Chart::class,
            Schedule::class,
            News::class,
            PhotoAlbum::class,
            Poster::class,
            Video::class,
            Stream::class],
        exportSchema = false)
/**
 * AppDatabase_Impl builds this database. Each getter returns the DAO of one table, named after
 * the table's model; categories has none.
 */
abstract class AppDatabase : RoomDatabase() {

    abstract fun podcastDao(): PodcastDaoImpl
    abstract fun statisticsDao(): StatisticsDaoImpl
    abstract fun chartDao(): ChartDaoImpl
    abstract fun scheduleDao(): ScheduleDaoImpl
    abstract fun newsDao(): NewsDaoImpl
    abstract fun photoAlbumDao(): PhotoAlbumDaoImpl
    abstract fun posterDao(): PosterDaoImpl
    abstract fun videoDao(): VideoDaoImpl
    abstract fun streamDao(): StreamDaoImpl

}
