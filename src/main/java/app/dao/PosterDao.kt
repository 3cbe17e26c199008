/*
 * Declares the Room operations on the posters table, whose bodies PosterDaoImpl supplies;
 * replaceAll's default clear-then-insert runs there inside one transaction, so a failed insert
 * leaves the old posters in place.
 */
package app.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.brasania.kissfm.models.Poster
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The posters table, implemented by PosterDaoImpl.
 */
@Dao
interface PosterDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(posters: List<Poster>)

    @Query("DELETE FROM posters")
    fun clear()

    /**
     * The stored posters are swapped for the given list in a single transaction.
     */
    @Transaction
    fun replaceAll(posters: List<Poster>) {
        clear()
        insert(posters)
    }

    /**
     * date('now') is today's UTC date as YYYY-MM-DD text, so posters dated today or later, stored
     * in that format, are kept and sorted oldest first.
     */
    @Query("SELECT * FROM posters WHERE date >= date('now') ORDER BY date")
    fun getUpcomingPosters(): DataSource.Factory<Int, Poster>

    @Query("SELECT * FROM posters WHERE external_id = :id")
    fun getPosterByExternalId(id: Int): Observable<Poster>

    @Query("UPDATE posters SET is_new = 0, views = views + 1 WHERE external_id = :id")
    fun markViewed(id: Int): Single<Int>
}
