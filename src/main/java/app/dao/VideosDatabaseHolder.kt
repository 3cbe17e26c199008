package app.dao

import androidx.room.RoomSQLiteQuery
import com.brasania.kissfm.models.Video

/**
 * What a videos refresh needs from the videos table.
 */
class VideosDatabaseHolder(private val dao: VideoDaoImpl) {

    @Suppress("UNCHECKED_CAST")
    fun getLikedVideos(): List<Video> =
            VideoListQuery(dao, RoomSQLiteQuery.acquire("SELECT * FROM videos WHERE is_liked = 1", 0)).call() as List<Video>

    fun hasVideos(): Boolean =
            dao.database.query("SELECT count(*) FROM videos", null).use { it.moveToFirst() && it.getInt(0) > 0 }

    /**
     * Stores the videos not stored yet; stored ones are left as they are.
     */
    fun insertVideos(videos: List<Video>) = dao.insertVideos(videos)
}
