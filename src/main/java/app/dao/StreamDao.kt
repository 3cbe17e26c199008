package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.brasania.kissfm.models.Stream
import io.reactivex.Flowable

/**
 * The streams table, implemented by StreamDaoImpl.
 */
@Dao
interface StreamDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(streams: List<Stream>)

    @Query("DELETE FROM streams")
    fun clear()

    /**
     * The server's list replaces the stored one in a single transaction.
     */
    @Transaction
    fun saveStreams(streams: List<Stream>) {
        clear()
        insertAll(streams)
    }

    @Query("SELECT * FROM streams")
    fun getAll(): Flowable<List<Stream>>
}
