/*
 * Room access to the videos table, for paging, the newest list and deletes limited by date.
 */
package app.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brasania.kissfm.models.Video
import io.reactivex.Observable

/**
 * The videos table, implemented by VideoDaoImpl.
 */
@Dao
interface VideoDao {

    /**
     * The IGNORE strategy skips rows that conflict with stored ones and returns -1 as their row
     * id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertVideos(videos: List<Video>): List<Long>

    @Query("SELECT * FROM videos ORDER BY date DESC")
    fun findAll(): DataSource.Factory<Int, Video>

    @Query("SELECT * FROM videos ORDER BY date DESC LIMIT 50")
    fun latestVideos(): Observable<List<Video>>

    /**
     * Only rows whose date compares at or after DATE(startDate) are removed, so older rows with
     * the same ids stay.
     */
    @Query("DELETE FROM videos WHERE external_id IN (:ids) AND date >= DATE(:startDate)")
    fun deleteWithStartDate(ids: List<Int>, startDate: String)
}
