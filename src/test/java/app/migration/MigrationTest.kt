package app.migration

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.brasania.kissfm.MainActivity
import com.brasania.kissfm.db.AppDatabase
import com.brasania.kissfm.models.Podcast
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MigrationTest {

    private val app = RuntimeEnvironment.getApplication()
    private val oldDb = app.getDatabasePath("kiss2db.sqlite")
    private val oldFolder = File(Environment.getExternalStorageDirectory(), "kissfm/podcasts")
    private val episode = File(oldFolder, "episode-9.mp3")

    /** An old-format database: a voted chart, a favourite news item and a downloaded favourite podcast. */
    @Before
    fun createOldDatabase() {
        oldDb.parentFile!!.mkdirs()
        oldFolder.mkdirs()
        episode.writeText("audio")
        SQLiteDatabase.openOrCreateDatabase(oldDb, null).apply {
            for (table in listOf("tendance", "top40")) {
                execSQL("CREATE TABLE $table (song_id INTEGER, title TEXT, author TEXT, link TEXT, image TEXT, image_color TEXT, played INTEGER, position INTEGER, pos_change INTEGER, voted INTEGER)")
            }
            execSQL("INSERT INTO tendance VALUES (7, 'Song', 'Singer', 'http://a/7', 'img', '#000000', 3, 1, 0, 1)")
            execSQL("INSERT INTO top40 VALUES (8, 'Other', 'Singer', 'http://a/8', 'img', '#000000', 0, 2, 0, 0)")
            execSQL("CREATE TABLE news (external_id INTEGER, title TEXT, content TEXT, link TEXT, thumb TEXT, date TEXT, image TEXT, type TEXT, views INTEGER, likes INTEGER, is_new INTEGER, favorite INTEGER)")
            execSQL("INSERT INTO news VALUES (21, 'Headline', 'Text', 'http://a/n21', 'thumb', '2020-03-07', 'img', 'news', 5, 1, 0, 1)")
            execSQL("CREATE TABLE photos (external_id INTEGER, name TEXT, link TEXT, thumb TEXT, date TEXT, views INTEGER, likes INTEGER, is_new INTEGER, photo_count INTEGER, photos TEXT, favorite INTEGER)")
            execSQL("CREATE TABLE afisha (external_id INTEGER, title TEXT, thumb TEXT, image TEXT, date TEXT, views INTEGER, likes INTEGER, is_new INTEGER, favorite INTEGER)")
            execSQL("CREATE TABLE podcasts (external_id INTEGER, name TEXT, author TEXT, link TEXT, image TEXT, image_color TEXT, date TEXT, updated INTEGER, played INTEGER, liked INTEGER, downloaded INTEGER, is_new INTEGER, favorite INTEGER, state INTEGER, path TEXT)")
            execSQL("INSERT INTO podcasts VALUES (9, 'Episode', 'Host', 'http://a/p9', 'img', '#000000', '2020-01-02', 1, 0, 1, 1, 0, 1, 2, '${episode.path}')")
            close()
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T> background(block: () -> T): T = Single.fromCallable(block).subscribeOn(Schedulers.io()).blockingGet()

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(50)
        }
        assertTrue(condition())
    }

    private fun startAndWaitForDialog(): Pair<MainActivity, AlertDialog> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        return activity to ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun liked(sql: String): Boolean = background {
        app.get<AppDatabase>().openHelper.readableDatabase.query(sql).use { it.moveToFirst() && it.getInt(0) == 1 }
    }

    private fun assertLikesImported() {
        assertTrue(liked("SELECT is_liked FROM charts WHERE id = 7"))
        assertFalse(liked("SELECT is_liked FROM charts WHERE id = 8"))
        assertTrue(liked("SELECT is_liked FROM news WHERE external_id = 21"))
        assertTrue(liked("SELECT is_liked FROM podcasts WHERE external_id = 9"))
    }

    @Test
    fun finishingWithoutPodcastsKeepsTheLikesAndRetiresTheOldDatabase() {
        val (_, dialog) = startAndWaitForDialog()
        assertLikesImported()

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()

        assertFalse(oldDb.exists())
        assertTrue(episode.exists())
    }

    @Test
    fun allowingStorageMovesTheDownloadedPodcast() {
        val (activity, dialog) = startAndWaitForDialog()

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(100, shadowOf(activity).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(100, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitFor { !oldDb.exists() }

        assertLikesImported()
        val moved = File(app.getExternalFilesDir(Environment.DIRECTORY_PODCASTS), episode.name)
        assertTrue(moved.exists())
        assertFalse(oldFolder.exists())
        val podcast = background { app.get<AppDatabase>().podcastDao().getAllPodcasts() }.single { it.externalId == 9 }
        assertEquals(Podcast.State.DOWNLOADED, podcast.state)
        assertTrue(podcast.path.endsWith(episode.name))
    }

    @Test
    fun refusingStorageEndsTheMigrationToo() {
        val (activity, dialog) = startAndWaitForDialog()

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        activity.onRequestPermissionsResult(100, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()

        assertFalse(oldDb.exists())
    }
}
