/*
 * Checks the move from an old-format SQLite database to the app's current database when
 * MainActivity starts. Before each test, setup starts a local API server, points the app's
 * base-URL setting at it and writes an old database with a voted chart entry, two favourite news
 * items and a downloaded favourite podcast whose file sits in external storage. Each test waits
 * for the migration AlertDialog and then takes one of its paths: finish without podcasts, allow
 * storage, or refuse storage. Database reads go through an io thread, and the main looper is idled
 * by hand so that main-thread callbacks run.
 */
package app.migration

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.repository.NewsRepository
import app.repository.SettingsStore
import com.brasania.kissfm.MainActivity
import com.brasania.kissfm.R
import com.brasania.kissfm.db.AppDatabase
import com.brasania.kissfm.models.Podcast
import com.brasania.kissfm.ui.widget.CheckableImageView
import com.google.android.material.navigation.NavigationView
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.After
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
import stubs.server.StandInApiServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MigrationTest {

    /**
     * The Robolectric application that the tests, Koin lookups and the shared preferences all use.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The old database goes in the app's own databases directory, under the name the migration
     * looks for.
     */
    private val oldDb = app.getDatabasePath("kiss2db.sqlite")
    /**
     * The old download folder in shared external storage; the storage-permission path is expected
     * to remove it once its files have moved.
     */
    private val oldFolder = File(Environment.getExternalStorageDirectory(), "kissfm/podcasts")
    /**
     * The podcasts row stores this file's path, so the migration can find the downloaded episode.
     */
    private val episode = File(oldFolder, "episode-9.mp3")

    /**
     * The server serves a temporary copy of stubs/server/data, so changes made by a test never
     * reach the stored files.
     */
    private val server = StandInApiServer(Files.createTempDirectory("migration-data").toFile().also {
        File("stubs/server/data").copyRecursively(it)
    })

    /**
     * An old-format database: a voted chart, two favourite news items, one of them listed by the
     * stand-in server too, and a downloaded favourite podcast.
     */
    @Before
    fun createOldDatabase() {
        server.start()
        // commit() writes synchronously, so the URL is set before the activity or any repository
        // reads it.
        app.getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(SettingsStore.KEY_API_BASE_URL, server.baseUrl()).commit()
        // In a fresh Robolectric app the databases directory may not exist yet, and the database
        // cannot be created without it.
        oldDb.parentFile!!.mkdirs()
        oldFolder.mkdirs()
        episode.writeText("audio")
        SQLiteDatabase.openOrCreateDatabase(oldDb, null).apply {
            // The two chart tables share one layout, so one statement serves both.
            for (table in listOf("tendance", "top40")) {
                execSQL("CREATE TABLE $table (song_id INTEGER, title TEXT, author TEXT, link TEXT, image TEXT, image_color TEXT, played INTEGER, position INTEGER, pos_change INTEGER, voted INTEGER)")
            }
            // Song 7 has voted = 1 and should become a liked chart row; song 8 below has voted = 0
            // and should stay unliked.
            execSQL("INSERT INTO tendance VALUES (7, 'Song', 'Singer', 'http://a/7', 'img', '#000000', 3, 1, 0, 1)")
            execSQL("INSERT INTO top40 VALUES (8, 'Other', 'Singer', 'http://a/8', 'img', '#000000', 0, 2, 0, 0)")
            execSQL("CREATE TABLE news (external_id INTEGER, title TEXT, content TEXT, link TEXT, thumb TEXT, date TEXT, image TEXT, type TEXT, views INTEGER, likes INTEGER, is_new INTEGER, favorite INTEGER)")
            // Favourite 101 is also on the server's list, so the import must merge with a row that
            // already exists.
            execSQL("INSERT INTO news VALUES (101, 'Headline', 'Text', 'http://a/n101', 'thumb', '2020-03-07', 'img', 'news', 5, 1, 0, 1)")
            // Favourite 21 is not on the server's list; its later date makes it sort above the
            // server's items.
            execSQL("INSERT INTO news VALUES (21, 'Old story', 'Text', 'http://a/n21', 'thumb', '2025-07-01', 'img', 'news', 5, 1, 0, 1)")
            // The photos and posters tables are created empty, so the old schema is complete while
            // those imports have no rows.
            execSQL("CREATE TABLE photos (external_id INTEGER, name TEXT, link TEXT, thumb TEXT, date TEXT, views INTEGER, likes INTEGER, is_new INTEGER, photo_count INTEGER, photos TEXT, favorite INTEGER)")
            execSQL("CREATE TABLE afisha (external_id INTEGER, title TEXT, thumb TEXT, image TEXT, date TEXT, views INTEGER, likes INTEGER, is_new INTEGER, favorite INTEGER)")
            execSQL("CREATE TABLE podcasts (external_id INTEGER, name TEXT, author TEXT, link TEXT, image TEXT, image_color TEXT, date TEXT, updated INTEGER, played INTEGER, liked INTEGER, downloaded INTEGER, is_new INTEGER, favorite INTEGER, state INTEGER, path TEXT)")
            // A favourite podcast marked downloaded (downloaded = 1, state 2), whose path points
            // at the episode file written above.
            execSQL("INSERT INTO podcasts VALUES (9, 'Episode', 'Host', 'http://a/p9', 'img', '#000000', '2020-01-02', 1, 0, 1, 1, 0, 1, 2, '${episode.path}')")
            // Closing releases the file before the app opens it.
            close()
        }
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Robolectric's paused main looper runs posted tasks only when it is idled; this runs every
     * task that is due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs the block on an RxJava io thread and blocks until it returns, because Room rejects
     * queries on the main thread.
     */
    private fun <T> background(block: () -> T): T = Single.fromCallable(block).subscribeOn(Schedulers.io()).blockingGet()

    /**
     * Polls for up to 60 seconds and idles the looper on each pass, so results posted from io
     * threads can arrive; when time runs out, the final assert fails the test.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(50)
        }
        assertTrue(condition())
    }

    private fun startAndWaitForDialog(): Pair<MainActivity, AlertDialog> {
        // setup() takes the activity through create, start and resume; the dialog can appear only
        // later, after work on other threads.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        return activity to ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * True only when a row exists and its first column is 1; a missing row counts as not liked.
     */
    private fun liked(sql: String): Boolean = background {
        app.get<AppDatabase>().openHelper.readableDatabase.query(sql).use { it.moveToFirst() && it.getInt(0) == 1 }
    }

    /**
     * A vote or a favourite becomes is_liked = 1, while the unvoted song 8 stays 0.
     */
    private fun assertLikesImported() {
        assertTrue(liked("SELECT is_liked FROM charts WHERE id = 7"))
        assertFalse(liked("SELECT is_liked FROM charts WHERE id = 8"))
        assertTrue(liked("SELECT is_liked FROM news WHERE external_id = 101"))
        assertTrue(liked("SELECT is_liked FROM news WHERE external_id = 21"))
        assertTrue(liked("SELECT is_liked FROM podcasts WHERE external_id = 9"))
    }

    @Test
    fun finishingWithoutPodcastsKeepsTheLikesAndRetiresTheOldDatabase() {
        // The news sync has stored the server's items before the import, and its first
        // verification has finished: one still in flight would send the imported old story, which
        // the server no longer lists, and delete it.
        app.get<NewsRepository>()
        // Four rows is the server's list alone, which shows that the sync has stored it and the
        // import has not yet run.
        waitFor { background { app.get<AppDatabase>().openHelper.readableDatabase.query("SELECT count(*) FROM news").use { it.moveToFirst() && it.getInt(0) == 4 } } }
        // A non-zero timestamp means the first verification pass has finished.
        waitFor { app.getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE).getLong("KEY_NEWS_VERIFIED_AT", 0L) > 0 }
        val (activity, dialog) = startAndWaitForDialog()
        // The likes are expected to be in place by the time the dialog shows, before any button is
        // pressed.
        assertLikesImported()

        // The negative button ends the migration without asking for storage.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()

        // The old database is deleted, but the episode stays in the old folder because nothing was
        // moved.
        assertFalse(oldDb.exists())
        assertTrue(episode.exists())

        // News opens with the server's items, the favourite it lists liked, and the other
        // favourite added.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.kiss_news, 0)
        // Moves the looper clock 500 ms ahead, so tasks posted with a delay after the drawer click
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val list = { activity.findViewById<RecyclerView>(R.id.list) }
        waitFor { (list()?.childCount ?: 0) >= 2 }
        // associateBy keeps row order, so take(2) gives the first two rows on screen; two rows
        // with the same title would merge into one.
        val rows = (0 until list().childCount).map { list().getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.title).text.toString() }
        // Old story, dated 2025-07-01, sorts above the server's items; row 101 shows the server's
        // title rather than the old "Headline".
        assertEquals(listOf("Old story", "Summer festival line-up announced"), rows.keys.take(2))
        assertTrue(rows.values.take(2).all { it.findViewById<CheckableImageView>(R.id.img_like).isChecked })
    }

    @Test
    fun allowingStorageMovesTheDownloadedPodcast() {
        val (activity, dialog) = startAndWaitForDialog()

        // The positive button asks for storage with request code 100, which the next assert
        // checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(100, shadowOf(activity).lastRequestedPermission.requestCode)
        // The permission is granted in the shadow, and the result is delivered by hand because
        // Robolectric does not call back on its own.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(100, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Deleting the old database is the last visible step, so its absence marks the end of the
        // migration.
        waitFor { !oldDb.exists() }

        assertLikesImported()
        // The file should now be in the app-specific podcasts directory under its old name, and
        // the old folder should be gone.
        val moved = File(app.getExternalFilesDir(Environment.DIRECTORY_PODCASTS), episode.name)
        assertTrue(moved.exists())
        assertFalse(oldFolder.exists())
        // single() fails unless exactly one podcast has external id 9.
        val podcast = background { app.get<AppDatabase>().podcastDao().getAllPodcasts() }.single { it.externalId == 9 }
        assertEquals(Podcast.State.DOWNLOADED, podcast.state)
        assertTrue(podcast.path.endsWith(episode.name))
    }

    @Test
    fun refusingStorageEndsTheMigrationToo() {
        val (activity, dialog) = startAndWaitForDialog()

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // A denial takes no file move, but the migration still has to finish.
        activity.onRequestPermissionsResult(100, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()

        assertFalse(oldDb.exists())
    }
}
