package app.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import com.brasania.kissfm.models.Podcast
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The podcasts table, implemented by PodcastDaoImpl.
 */
@Dao
interface PodcastDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(podcasts: List<Podcast>): List<Long>

    @Update
    fun update(podcast: Podcast): Int

    /**
     * New podcasts are inserted; a podcast whose link is already stored (the insert is ignored
     * and gives -1) overwrites the stored row.
     */
    @Transaction
    fun updateAll(podcasts: List<Podcast>) {
        insertAll(podcasts).forEachIndexed { index, rowId ->
            if (rowId == -1L) update(podcasts[index])
        }
    }

    fun markDownloaded(id: Int, state: Podcast.State, path: String, size: Long)

    fun updateDownloadState(id: Int, state: Podcast.State, downloadId: Long, path: String, size: Long): Int

    @Transaction
    fun updateDownloadingPodcasts(ids: List<Int>, state: Podcast.State, downloadId: Long, path: String, size: Long) {
        ids.forEach { updateDownloadState(it, state, downloadId, path, size) }
    }

    @Query("UPDATE podcasts SET state = :state WHERE external_id = :id")
    fun updateState(id: Int, state: Podcast.State): Int

    @Query("UPDATE podcasts SET state = :state, downloadId = :downloadId WHERE external_id = :id")
    fun updateState(id: Int, state: Podcast.State, downloadId: Long): Int

    /**
     * Runs only while the podcast is still in expectedState.
     */
    fun restorePodcast(id: Int, state: Podcast.State, path: String, size: Long, expectedState: Podcast.State): Int

    fun getAllPodcasts(): List<Podcast>

    @Query("SELECT * FROM podcasts")
    fun getAll(): List<Podcast>

    @Query("SELECT count(*) FROM podcasts")
    fun getCount(): Int

    @RawQuery(observedEntities = [Podcast::class])
    fun getPodcastsByQuery(query: SupportSQLiteQuery): DataSource.Factory<Int, Podcast>

    @Query("SELECT * FROM podcasts WHERE state = 'NETWORK' ORDER BY date_ts DESC LIMIT 50")
    fun getLatestNetworkPodcasts(): Observable<List<Podcast>>

    @Query("SELECT * FROM podcasts ORDER BY date_ts DESC")
    fun getPodcasts(): Observable<List<Podcast>>

    @Query("SELECT * FROM podcasts WHERE state = :state")
    fun podcastList(state: Podcast.State): Single<List<Podcast>>

    @Query("DELETE FROM podcasts WHERE external_id IN (:ids)")
    fun deleteOfExternalIds(ids: List<Int>)

    /**
     * Sets the like flag and moves the like counter by delta.
     */
    fun updateLiked(liked: Boolean, delta: Int, externalId: Int): Single<Int>

    /**
     * Counts one play and clears the new flag.
     */
    fun markPlayed(id: Int): Single<Int>
}
