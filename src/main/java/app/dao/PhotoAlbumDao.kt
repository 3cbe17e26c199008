package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Transaction
import androidx.room.Update
import com.brasania.kissfm.models.PhotoAlbum

/**
 * The photo_albums table, implemented by PhotoAlbumDaoImpl.
 */
@Dao
interface PhotoAlbumDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(photoAlbums: List<PhotoAlbum>): List<Long>

    @Update
    fun update(photoAlbum: PhotoAlbum): Int

    /**
     * New albums are inserted; an album already stored (the insert is ignored and gives -1)
     * overwrites the stored row.
     */
    @Transaction
    fun upsertAll(photoAlbums: List<PhotoAlbum>) {
        insertAll(photoAlbums).forEachIndexed { index, rowId ->
            if (rowId == -1L) update(photoAlbums[index])
        }
    }

    fun getLikedOrNew(): List<PhotoAlbum>
}
