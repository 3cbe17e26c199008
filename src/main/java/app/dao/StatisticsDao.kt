package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.brasania.kissfm.models.Statistics
import io.reactivex.Single

/**
 * The statistics table, implemented by StatisticsDaoImpl.
 */
@Dao
interface StatisticsDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertOrIgnore(statistics: Statistics): Long

    @Query("UPDATE statistics SET count = count + 1 WHERE external_id = :externalId AND source = :source AND type = :type")
    fun increment(externalId: Int, source: Statistics.Source, type: Statistics.Type): Int

    /**
     * A first event for an item, source and type adds a row; a repeat (the insert is ignored and
     * gives -1) counts one more on the stored row.
     */
    @Transaction
    fun insert(statistics: Statistics) {
        if (insertOrIgnore(statistics) == -1L) {
            increment(statistics.externalId, statistics.source, statistics.type)
        }
    }

    @Query("SELECT * FROM statistics")
    fun getAll(): Single<List<Statistics>>

    @Query("DELETE FROM statistics WHERE id IN (:ids)")
    fun deleteByIds(ids: List<Int>)
}
