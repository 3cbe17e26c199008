package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.brasania.kissfm.models.Schedule
import io.reactivex.Observable

/**
 * The schedules table, implemented by ScheduleDaoImpl.
 */
@Dao
interface ScheduleDao {

    @Insert
    fun insertAll(schedules: List<Schedule>)

    @Query("DELETE FROM schedules")
    fun clear()

    /**
     * The stored schedule is swapped for the new one in a single transaction.
     */
    @Transaction
    fun replaceAll(schedules: List<Schedule>) {
        clear()
        insertAll(schedules)
    }

    @Query("SELECT * FROM schedules WHERE day = :day")
    fun findByDay(day: String): Observable<List<Schedule>>
}
