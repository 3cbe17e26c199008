/*
 * Moves the user's liked content out of the old kiss2db.sqlite database into the app's Room-backed
 * appDatabase. The old file is opened read-write, and its charts are migrated first. The news,
 * photos, afisha and podcasts tables are then read one after another, keeping only rows whose
 * favorite column is 1. Each row becomes a model marked as liked, and each table's batch goes to
 * its own DAO. Whether or not the old database could be opened, onComplete is finally posted to
 * the main dispatcher.
 */
package app.migration

import android.database.sqlite.SQLiteDatabase
import app.dao.UpdateLikedCall
import app.dao.UpdateNewsLikeTask
import app.util.DeviceUtils
import app.util.MessageUtils
import com.brasania.kissfm.models.Chart
import com.brasania.kissfm.models.News
import com.brasania.kissfm.models.PhotoAlbum
import com.brasania.kissfm.models.Podcast
import com.brasania.kissfm.models.Poster
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Being a suspend extension, this runs on the caller's coroutine context until the final
 * withContext, so every query and DAO call below executes there. onComplete is invoked exactly
 * once at the end.
 */
suspend fun MigrationViewModel.migrateDb(onComplete: () -> Unit) {
    // The null cursor factory gives default cursors.
    val db = SQLiteDatabase.openDatabase(
        DeviceUtils.getDatabaseFile(appContext, "kiss2db.sqlite").absolutePath,
        null,
        SQLiteDatabase.OPEN_READWRITE
    )
    // Both checks must pass before any table is touched; otherwise only the log line in the else
    // branch runs before onComplete.
    if (db != null && db.isOpen) {
        MessageUtils.log("kiss/MigrationViewModel", "Successfully opened old db, start migration")
        // Charts go through the shared migrateCharts helper, TOP10 before TOP40, before any
        // liked-item table is read.
        migrateCharts(db, Chart.Type.TOP10)
        migrateCharts(db, Chart.Type.TOP40)

        val newsList = ArrayList<News>()
        // The favorite flag is bound as the string argument "1", and all columns are selected.
        // With no orderBy, rows arrive in whatever order SQLite returns them.
        db.query(
            "news",
            arrayOf("*"),
            "favorite = ?",
            arrayOf("1"),
            null,
            null,
            null,
            null
        ).apply {
            // On an empty result moveToFirst is false, the loop is skipped and newsList stays
            // empty, so the insert below is skipped too.
            if (moveToFirst()) {
                MessageUtils.log("kiss/MigrationViewModel", "Going to migrate ${count} news")
                do {
                    val item = News()
                    item.apply {
                        isLiked = true
                        content = getString(getColumnIndex("content"))
                        link = getString(getColumnIndex("link"))
                        thumb = getString(getColumnIndex("thumb"))
                        title = getString(getColumnIndex("title"))
                        date = getString(getColumnIndex("date"))
                        image = getString(getColumnIndex("image"))
                        type = getString(getColumnIndex("type"))
                        // The old table has no colour: white, as the 4 to 5 schema migration gives
                        // the rows it keeps.
                        thumbColor = "#FFFFFF"
                        externalId = getInt(getColumnIndex("external_id"))
                        views = getInt(getColumnIndex("views"))
                        likes = getInt(getColumnIndex("likes"))
                        // Only a stored 1 becomes true; 0 or any other integer gives false.
                        isNew = getInt(getColumnIndex("is_new")) == 1
                        // The old yyyy-MM-dd text is reparsed into dd.MM.yyyy, e.g. "2019-03-07"
                        // becomes "07.03.2019". Locale.US keeps digits and parsing independent of
                        // the device locale.
                        formattedDate = SimpleDateFormat("dd.MM.yyyy", Locale.US).format(
                            SimpleDateFormat(
                                "yyyy-MM-dd",
                                Locale.US
                            ).parse(date)!!
                        )
                    }

                    newsList.add(item)
                } while (moveToNext())
            }
            // The cursor is closed as soon as its rows are copied, before the DAO write, so no
            // old-db cursor stays open across the Room call.
            close()
        }

        // The DAO write is skipped when no favorite news exist. Each table is written before the
        // next one is read, so a later failure keeps this batch. News already stored keeps the
        // server's data and only takes the like.
        if (newsList.isNotEmpty()) {
            val newsDao = appDatabase.newsDao()
            // Each returned id is paired with the item at the same index. A -1 id sends that
            // item's externalId to UpdateNewsLikeTask, which is run synchronously through call(),
            // once per such row.
            newsDao.insertAndReturnIds(newsList).forEachIndexed { index, rowId ->
                if (rowId == -1L) UpdateNewsLikeTask(newsDao, true, 0, newsList[index].externalId).call()
            }
        }

        val galleriesList = ArrayList<PhotoAlbum>()
        db.query(
            "photos",
            arrayOf("*"),
            "favorite = ?",
            arrayOf("1"),
            null,
            null,
            null,
            null
        ).apply {
            if (moveToFirst()) {
                MessageUtils.log("kiss/MigrationViewModel", "Going to migrate ${count} photos")
                do {
                    val item = PhotoAlbum()
                    item.apply {
                        isLiked = true
                        link = getString(getColumnIndex("link"))
                        thumb = getString(getColumnIndex("thumb"))
                        // Albums take the same fixed white colour as migrated news.
                        thumbColor = "#FFFFFF"
                        name = getString(getColumnIndex("name"))
                        date = getString(getColumnIndex("date"))
                        externalId = getInt(getColumnIndex("external_id"))
                        views = getInt(getColumnIndex("views"))
                        likes = getInt(getColumnIndex("likes"))
                        isNew = getInt(getColumnIndex("is_new")) == 1
                        photoCount = getInt(getColumnIndex("photo_count"))
                        // The photos column holds one string of URLs joined by " | ", e.g. "a.jpg
                        // | b.jpg" becomes the list ["a.jpg", "b.jpg"].
                        photos = getString(getColumnIndex("photos")).split(" | ")
                        formattedDate = SimpleDateFormat("dd.MM.yyyy", Locale.US).format(
                            SimpleDateFormat(
                                "yyyy-MM-dd",
                                Locale.US
                            ).parse(date)!!
                        )
                    }

                    galleriesList.add(item)
                } while (moveToNext())
            }
            close()
        }

        if (galleriesList.isNotEmpty()) {
            val photoAlbumDao = appDatabase.photoAlbumDao()
            // This follows the same -1 rule as news, except the per-row fallback is
            // UpdateLikedCall on the album DAO.
            photoAlbumDao.insertAll(galleriesList).forEachIndexed { index, rowId ->
                if (rowId == -1L) UpdateLikedCall(photoAlbumDao, true, 0, galleriesList[index].externalId).call()
            }
        }

        val postersList = ArrayList<Poster>()
        db.query(
            "afisha",
            arrayOf("*"),
            "favorite = ?",
            arrayOf("1"),
            null,
            null,
            null,
            null
        ).apply {
            if (moveToFirst()) {
                MessageUtils.log("kiss/MigrationViewModel", "Going to migrate ${count} posters")
                do {
                    val item = Poster()
                    item.apply {
                        isLiked = true
                        thumb = getString(getColumnIndex("thumb"))
                        image = getString(getColumnIndex("image"))
                        title = getString(getColumnIndex("title"))
                        date = getString(getColumnIndex("date"))
                        externalId = getInt(getColumnIndex("external_id"))
                        views = getInt(getColumnIndex("views"))
                        likes = getInt(getColumnIndex("likes"))
                        isNew = getInt(getColumnIndex("is_new")) == 1
                        formattedDate = SimpleDateFormat("dd.MM.yyyy", Locale.US).format(
                            SimpleDateFormat(
                                "yyyy-MM-dd",
                                Locale.US
                            ).parse(date)!!
                        )
                    }

                    postersList.add(item)
                } while (moveToNext())
            }
            close()
        }

        if (postersList.isNotEmpty()) {
            // Posters go through replaceAll as one batch, and no row ids are checked, unlike news
            // and albums.
            appDatabase.posterDao().replaceAll(postersList)
        }

        val podcastsList = ArrayList<Podcast>()
        db.query(
            "podcasts",
            arrayOf("*"),
            "favorite = ?",
            arrayOf("1"),
            null,
            null,
            null,
            null
        ).apply {
            if (moveToFirst()) {
                MessageUtils.log("kiss/MigrationViewModel", "Going to migrate ${count} podcasts")
                do {
                    // parsePodcast receives the cursor itself, already positioned on the current
                    // row, so it must read that row without moving the cursor.
                    podcastsList.add(parsePodcast(this))
                } while (moveToNext())
            }
            close()
        }

        if (podcastsList.isNotEmpty()) {
            // Podcasts are handed to updateAll rather than an insert call.
            appDatabase.podcastDao().updateAll(podcastsList)
        }

        MessageUtils.log("kiss/MigrationViewModel", "liked entities migration finished successfully")
        // The old database is closed only on this path, after all four tables and the charts are
        // done.
        db.close()
    } else {
        MessageUtils.log("kiss/MigrationViewModel", "Failed to open old db, skip liked entities migration")
    }

    // Switching to Main lets onComplete touch UI state. This point is reached both after a full
    // migration and after a failed open.
    withContext(Dispatchers.Main) {
        onComplete()
    }
}
