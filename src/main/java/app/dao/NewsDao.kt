package app.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.brasania.kissfm.models.News

/**
 * The news table, implemented by NewsDaoImpl.
 */
@Dao
interface NewsDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAndReturnIds(list: List<News>): List<Long>

    @Query("DELETE FROM news")
    fun clear()

    /**
     * The stored news is swapped for the given list in a single transaction; callers carry the
     * local flags over onto the list first.
     */
    @Transaction
    fun replaceAll(list: List<News>) {
        clear()
        insertAndReturnIds(list)
    }

    @Query("SELECT * FROM news ORDER BY date DESC")
    fun allNews(): DataSource.Factory<Int, News>

    @Query("SELECT * FROM news WHERE is_liked = 1 OR is_new = 1")
    fun getLikedOrNewNews(): List<News>
}
