/*
 * Moves data out of an older SQLite database file, when that file exists, on the IO dispatcher. On
 * creation the view model passes a MigrationCheckAction to migrateDb. That action either moves
 * podcast files, when write permission is granted, or signals completion at once.
 * migratePodcastFiles relocates the files, records them, deletes the old folder and renames the
 * old database, so later starts skip all of this. migrationFinished tells the observer when the
 * work is done.
 */
package app.migration

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.util.DeviceUtils
import app.util.SingleLiveEvent
import com.brasania.kissfm.db.AppDatabase
import com.brasania.kissfm.models.Chart
import com.brasania.kissfm.models.Podcast
import java.io.File
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Moves voted charts and downloaded podcasts from the database file OLD_DATABASE_NAME into
 * appDatabase, then renames that file with a "_" prefix.
 */
class MigrationViewModel(val appContext: Context,
                         val appDatabase: AppDatabase) : ViewModel() {
    companion object {
        private const val OLD_DATABASE_NAME = "kiss2db.sqlite"
    }

    /**
     * Single-shot event set to true when the migration ends, either at once without permission or
     * after the podcast files are handled.
     */
    val migrationFinished = SingleLiveEvent<Boolean>()

    /**
     * Runs only if the old database file exists, so after renameOldDatabase nothing starts on
     * creation.
     */
    init {
        with(DeviceUtils) {
            if (getDatabaseFile(appContext, OLD_DATABASE_NAME).exists()) {
                viewModelScope.launch(Dispatchers.IO) {
                    migrateDb(MigrationCheckAction())
                }
            }
        }
    }

    /**
     * Copies rows with voted = 1 from the old chart table for the given type into the chart DAO,
     * each one as a liked Chart.
     */
    fun migrateCharts(database: SQLiteDatabase, type: Chart.Type) {
        // TOP10 reads the table "tendance", and every other type reads "top40".
        val name = if (type == Chart.Type.TOP10) "tendance" else "top40"
        val cursor = database.query(name, arrayOf("*"),
                "voted = ?", arrayOf("1"), null, null,
                null, null)
        val chartList = ArrayList<Chart>()

        if (cursor.moveToFirst()) {
            do {
                val chart = Chart()
                chart.type = type
                chart.isLiked = true
                chart.imageColor = cursor.getString(cursor.getColumnIndex("image_color"))
                chart.image = cursor.getString(cursor.getColumnIndex("image"))
                chart.name = cursor.getString(cursor.getColumnIndex("title"))
                chart.artist = cursor.getString(cursor.getColumnIndex("author"))
                chart.link = cursor.getString(cursor.getColumnIndex("link"))
                chart.played = cursor.getInt(cursor.getColumnIndex("played"))
                chart.position = cursor.getInt(cursor.getColumnIndex("position"))
                chart.positionChange = cursor.getInt(cursor.getColumnIndex("pos_change"))
                chart.id = cursor.getInt(cursor.getColumnIndex("song_id"))
                chartList.add(chart)
            } while (cursor.moveToNext())
        }
        cursor.close()

        // All rows go in one insert call, and an empty list skips the DAO.
        if (chartList.isNotEmpty()) {
            appDatabase.chartDao().insert(*chartList.toTypedArray())
        }
    }

    /**
     * Builds a liked Podcast from the cursor's current row. The caller moves and closes the cursor
     * and sets path, state and size.
     */
    fun parsePodcast(cursor: Cursor): Podcast {
        val podcast = Podcast()
        podcast.isLiked = true
        podcast.played = cursor.getInt(cursor.getColumnIndex("played"))
        podcast.liked = cursor.getInt(cursor.getColumnIndex("liked"))
        podcast.downloaded = cursor.getInt(cursor.getColumnIndex("downloaded"))
        // Only a stored 1 counts as new; 0 or any other number gives false.
        podcast.isNew = cursor.getInt(cursor.getColumnIndex("is_new")) == 1
        podcast.updated = cursor.getLong(cursor.getColumnIndex("updated"))
        podcast.externalId = cursor.getInt(cursor.getColumnIndex("external_id"))
        podcast.image = cursor.getString(cursor.getColumnIndex("image"))
        podcast.imageColor = cursor.getString(cursor.getColumnIndex("image_color"))
        podcast.name = cursor.getString(cursor.getColumnIndex("name"))
        podcast.artist = cursor.getString(cursor.getColumnIndex("author"))
        podcast.link = cursor.getString(cursor.getColumnIndex("link"))

        val dateTime = cursor.getString(cursor.getColumnIndex("date"))
        // Locale.US keeps parsing independent of the device locale; parse returns null on text
        // that does not match, and dateTs is then left as it is.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val date = format.parse(dateTime, ParsePosition(0))
        if (date != null) {
            // Date.time is in milliseconds, so dividing by 1000 stores whole seconds; for example,
            // 86_400_500 ms becomes 86_400.
            podcast.dateTs = date.time / 1000L
        }
        return podcast
    }

    /**
     * Ends the migration without the podcast files: the old database is put aside so it is not
     * picked up again.
     */
    fun finishMigration() {
        renameOldDatabase()
    }

    /**
     * Adds a "_" prefix to the old database and to its journal file in the same folder; for
     * example, kiss2db.sqlite becomes _kiss2db.sqlite.
     */
    private fun renameOldDatabase() {
        with(DeviceUtils) {
            val oldDbFile = getDatabaseFile(appContext, OLD_DATABASE_NAME)
            // Once renamed, the old database is no longer found and the migration does not start again
            if (oldDbFile.exists()) {
                oldDbFile.renameTo(File(oldDbFile.parentFile, "_${oldDbFile.name}"))
                val journalDbFile = getDatabaseFile(appContext, "$OLD_DATABASE_NAME-journal")
                journalDbFile.renameTo(File(journalDbFile.parentFile, "_${journalDbFile.name}"))
            }
        }
    }

    /**
     * With write permission it moves the podcast files. Otherwise it only signals completion and
     * leaves the old database with its name.
     */
    private inner class MigrationCheckAction : () -> Unit {
        override fun invoke() {
            if (ContextCompat.checkSelfPermission(appContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                migratePodcastFiles()
            } else {
                migrationFinished.value = true
            }
        }
    }

    /**
     * In a new IO coroutine, moves the files of podcasts with state 2 into the app's external
     * podcasts folder and records them in the podcast DAO. It then removes the old folder and
     * renames the old database.
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    fun migratePodcastFiles() {
        viewModelScope.launch(Dispatchers.IO) {
            val name = DeviceUtils.getDatabaseFile(appContext, OLD_DATABASE_NAME).absolutePath
            val database = SQLiteDatabase.openDatabase(name, null, SQLiteDatabase.OPEN_READONLY)

            if (database == null || !database.isOpen) {
                return@launch
            }
            val cursor = database.query("podcasts", arrayOf("*"),
                    "state = ?", arrayOf("2"), null, null,
                    null, null)

            // getExternalFilesDir returns null when shared storage is unavailable; the old database is
            // then closed and keeps its name for the next start.
            val podcastFolder = appContext.getExternalFilesDir(Environment.DIRECTORY_PODCASTS) ?: run {
                cursor.close()
                database.close()
                return@launch
            }
            val podcastList = ArrayList<Podcast>()

            if (cursor.moveToFirst()) {
                do {
                    // Rows whose stored path no longer exists are skipped and produce no podcast.
                    val file = File(cursor.getString(cursor.getColumnIndex("path")))
                    if (file.exists()) {
                        // Keeps the file name: a stored path ending in /show.mp3 moves to
                        // <podcasts folder>/show.mp3.
                        val movedFile = File(podcastFolder.path + File.separator + file.name)
                        file.renameTo(movedFile)

                        val podcast = parsePodcast(cursor)
                        podcast.path = Uri.fromFile(movedFile).toString()
                        podcast.state = Podcast.State.DOWNLOADED
                        podcast.size = movedFile.length()
                        podcastList.add(podcast)
                    }
                } while (cursor.moveToNext())
            } //else we still want to delete the folder and db
            cursor.close()
            database.close()

            if (podcastList.isNotEmpty()) {
                appDatabase.podcastDao().updateAll(podcastList)
            }
            //We don't care if all files we were able to find (based on what the db said)
            //were actually moved
            val oldFolder = File(StringBuilder().append(Environment.getExternalStorageDirectory().toString())
                    .append(File.separator)
                    .append("kissfm/podcasts").toString())
            // The folder is deleted only when the path exists and is a directory; a plain file
            // with that name is left alone.
            if (oldFolder.exists() && oldFolder.isDirectory) {
                oldFolder.deleteRecursively()
            }
            // Renaming happens last, so an earlier return leaves the old database in place for
            // another try.
            renameOldDatabase()
            // postValue is used because this runs on an IO thread, not the main thread.
            migrationFinished.postValue(true)
        }
    }
}
