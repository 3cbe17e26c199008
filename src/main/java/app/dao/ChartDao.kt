package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.brasania.kissfm.models.Chart
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The charts table, implemented by ChartDaoImpl.
 */
@Dao
interface ChartDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg charts: Chart)

    @Query("SELECT * FROM charts WHERE type = :type AND is_liked = 1")
    fun findLiked(type: Chart.Type): List<Chart>

    @Query("DELETE FROM charts WHERE type = :type")
    fun deleteByType(type: Chart.Type): Int

    /**
     * The stored list of one type is swapped for the new one in a single transaction.
     */
    @Transaction
    fun replaceAll(type: Chart.Type, charts: List<Chart>) {
        deleteByType(type)
        insert(*charts.toTypedArray())
    }

    @Query("SELECT * FROM charts WHERE type = :type ORDER BY position")
    fun getCharts(type: Chart.Type): Observable<List<Chart>>

    @Query("UPDATE charts SET is_liked = 1 WHERE id = :id")
    fun like(id: Int): Single<Int>
}
