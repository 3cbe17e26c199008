package com.brasania.kissfm.db

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase
import app.dao.ChartDao
import app.radio.core.dao.FavoriteDao
import app.radio.core.dao.HistoryDao
import app.radio.core.dao.RalvoNexDao
import app.radio.core.dao.MetadataDao
import app.radio.core.dao.PlaybackDao
import app.radio.core.dao.ProgramDao
import app.radio.core.dao.ScheduleDao
import app.radio.core.dao.SongDao
import com.brasania.kissfm.models.ChartSong
import com.brasania.kissfm.models.Episode
import com.brasania.kissfm.models.RalvoNexSong
import com.brasania.kissfm.models.LikedSong
import com.brasania.kissfm.models.PlaybackHistoryItem
import com.brasania.kissfm.models.PodcastEpisode
import com.brasania.kissfm.models.PodcastMetadata
import com.brasania.kissfm.models.Program
import com.brasania.kissfm.models.Song

/**
 * Auto-migrations need exportSchema = true, because Room generates them by comparing the exported
 * schema files. Raising the version needs a new AutoMigration entry with a matching exported
 * schema, or opening an older database fails.
 */
@Database(version = 4,
        entities = [
            Song::class,
            ChartSong::class,
            RalvoNexSong::class,
            PlaybackHistoryItem::class,
            PodcastMetadata::class,
            PodcastEpisode::class,
            Program::class,
            Episode::class,
            LikedSong::class],
        exportSchema = true,
        autoMigrations = [
            AutoMigration(from = 1, to = 2),
            AutoMigration(from = 2, to = 3),
            AutoMigration(from = 3, to = 4)
        ])
/**
 * Room generates this class. Every entity class listed above belongs to this database, and each
 * DAO here is created by Room.
 */
abstract class AppDatabase : RoomDatabase() {

    abstract fun metadataDao(): MetadataDao
    abstract fun chartDao(): ChartDao
    abstract fun ralvoNexDao(): RalvoNexDao
    abstract fun songDao(): SongDao
    abstract fun playbackDao(): PlaybackDao
    abstract fun historyDao(): HistoryDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun scheduleDao(): ScheduleDao
    abstract fun programDao(): ProgramDao

}
