/*
 * Runs the repository's sync code against a StandInApiServer on Robolectric. Each test copies the
 * server's data files into a temporary folder, points SettingsStore's base URL at that server, and
 * builds ApiClient and a Room database. One test lets StreamsUpdater run, then reads the streams
 * table once an update time is stored. The others queue Statistics rows, drive
 * StatisticsReporter's first pass on a TestScheduler, and check what reached the server and what
 * stayed in the table.
 */
package app.repository

import android.app.Application
import androidx.room.Room
import app.network.ApiClient
import com.brasania.kissfm.db.AppDatabase
import com.brasania.kissfm.models.Statistics
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.StandInApiServer
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoreSyncTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: StandInApiServer
    private lateinit var settings: SettingsStore
    private lateinit var api: ApiClient
    private lateinit var db: AppDatabase

    @Before
    fun setUp() {
        val data = folder.newFolder("data")
        // The data is copied so that a test can stop or alter the server without touching the
        // files under stubs/server/data; overwrite replaces any file already in the folder.
        File("stubs/server/data").copyRecursively(data, overwrite = true)
        server = StandInApiServer(data)
        server.start()
        val context = RuntimeEnvironment.getApplication()
        settings = SettingsStore(context)
        // commit writes synchronously, so the server's base URL is stored before ApiClient and the
        // sync code read the settings.
        settings.prefs.edit().putString(SettingsStore.KEY_API_BASE_URL, server.baseUrl()).commit()
        api = ApiClient(context)
        db = Room.databaseBuilder(context, AppDatabase::class.java, "kissfm.db").build()
    }

    @After
    fun tearDown() {
        server.stop()
        db.close()
        // Removes the scheduler handlers that runFirstReport installs, so they cannot reach the
        // next test.
        RxJavaPlugins.reset()
    }

    /** Room refuses the main thread, which is the test's thread under Robolectric. */
    private fun <T> background(block: () -> T): T = Single.fromCallable(block).subscribeOn(Schedulers.newThread()).blockingGet()

    @Test
    fun settingsSyncStoresStreamsAndForceResync() {
        // Only construction is needed here: the test keeps no reference and relies on the updater
        // starting its sync by itself.
        StreamsUpdater(api, db, settings)

        val deadline = System.currentTimeMillis() + 60_000
        // Polls every 50 ms for at most 60 s until a non-zero update time is stored. On timeout
        // the loop ends and the assertions below fail instead of the test hanging.
        while (settings.prefs.getLong(SettingsStore.KEY_STREAMS_UPDATED_AT, 0L) == 0L && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        val streams = background { db.streamDao().getAll().blockingFirst() }
        assertEquals(13, streams.size)
        // single also fails if more than one HD stream has this target, so it checks uniqueness as
        // well.
        val deepHd = streams.single { it.target == "kiss_deep" && it.hd }
        assertEquals(server.baseUrl() + "files/live.wav", deepHd.url)
        assertEquals("01/06/2025", settings.prefs.getString(SettingsStore.KEY_SERVER_FORCE_RESYNC, null))
    }

    /** Starts the reporter on a test clock and runs its first pass (15 s) off the main thread. */
    private fun runFirstReport() {
        // Computation timers run on this TestScheduler, so the 15 s first pass happens as soon as
        // the clock is advanced.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // The trampoline runs IO work inline on the thread that advances the clock, so the upload
        // and the row deletion finish before join returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val reporter = StatisticsReporter(api, db)
        // Advanced on a separate thread because Room rejects queries on the main thread, and the
        // reporter's work runs on whichever thread moves the clock.
        thread { clock.advanceTimeBy(15, TimeUnit.SECONDS) }.join()
        // Disposing ends the reporter's subscriptions, so no later pass runs while the test is
        // checking.
        reporter.disposables.dispose()
    }

    private fun queueStatistics() = background {
        // Three inserts, two of them identical. The successful-upload test expects two reports,
        // with the PLAY pair sent once with count 2.
        db.statisticsDao().insert(Statistics(101, Statistics.Source.NEWS, Statistics.Type.LIKE))
        db.statisticsDao().insert(Statistics(401, Statistics.Source.PODCAST, Statistics.Type.PLAY))
        db.statisticsDao().insert(Statistics(401, Statistics.Source.PODCAST, Statistics.Type.PLAY))
    }

    @Test
    fun queuedStatisticsReachTheServerAndLeaveTheTable() {
        queueStatistics()

        runFirstReport()

        // Sorted by external_id, so 101 comes before 401 whatever order the reporter sent them in.
        val sent = server.reports().sortedBy { it.get("external_id").asInt }
        assertEquals(2, sent.size)
        assertEquals("source_news", sent[0].get("source").asString)
        assertEquals("like", sent[0].get("type").asString)
        assertEquals(2, sent[1].get("count").asInt)
        // The local row id stays on the device.
        assertFalse(sent[0].has("id"))
        // After a successful upload, every queued row is gone from the table.
        assertEquals(0, background { db.statisticsDao().getAll().blockingGet() }.size)
    }

    @Test
    fun failedUploadKeepsTheQueuedRows() {
        queueStatistics()
        // With the server stopped, the reporter's upload cannot succeed.
        server.stop()

        runFirstReport()

        // The three inserts leave two rows, because the identical PLAY inserts are held as one.
        // Both rows are still there after the failed upload.
        assertEquals(2, background { db.statisticsDao().getAll().blockingGet() }.size)
    }
}
