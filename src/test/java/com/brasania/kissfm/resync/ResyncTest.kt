package com.brasania.kissfm.resync

import android.content.Context
import android.os.Looper
import app.repository.SettingsStore
import app.repository.StreamsUpdater
import com.brasania.kissfm.MainActivity
import com.brasania.kissfm.db.AppDatabase
import com.brasania.kissfm.models.News
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInApiServer
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class ResyncTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE)
    private lateinit var data: File
    private lateinit var server: StandInApiServer

    @Before
    fun startServer() {
        // A fresh copy per test matters because two tests rewrite videos.json or podcasts.json.
        data = Files.createTempDirectory("resync-data").toFile()
        File("stubs/server/data").copyRecursively(data)
        server = StandInApiServer(data)
        server.start()
        prefs.edit().putString(SettingsStore.KEY_API_BASE_URL, server.baseUrl()).commit()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Runs the block on the IO scheduler and blocks until it finishes, so database work stays off
     * the test's main thread; blockingGet rethrows the block's error.
     */
    private fun <T> background(block: () -> T): T = Single.fromCallable(block).subscribeOn(Schedulers.io()).blockingGet()

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to 60 seconds, every 50 ms; the final assertion fails the test when the
        // deadline passes first.
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(condition())
    }

    private fun count(db: AppDatabase, table: String): Int = background {
        // COUNT(*) always yields exactly one row, so moveToFirst then column 0 is the count; use
        // closes the cursor.
        db.openHelper.readableDatabase.query("SELECT COUNT(*) FROM $table").use { it.moveToFirst(); it.getInt(0) }
    }

    /** The ResyncService start among the services started since the last look, if any. */
    private fun startedResync() = generateSequence { shadowOf(app).nextStartedService }
        .firstOrNull { it.component?.className == ResyncService::class.java.name }

    @Test
    fun changedServerValueRunsAFullResyncThatKeepsLikes() {
        val db = app.get<AppDatabase>()
        // A news item the user liked, which the server still lists.
        background {
            db.newsDao().replaceAll(listOf(News().apply {
                externalId = 101; title = "Summer festival line-up announced"; date = "2025-06-12"; isLiked = true
            }))
        }
        // The settings sync (run by the player service) stores the server's force-resync value.
        app.get<StreamsUpdater>()
        waitFor { prefs.contains(SettingsStore.KEY_SERVER_FORCE_RESYNC) }

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Robolectric only records a startService call, so the activity's request is fished out
        // here; !! fails the test when no ResyncService start was requested.
        val started = startedResync()!!
        // Creates the service with the recorded intent; this runs only onCreate, which is enough
        // to begin the sync.
        Robolectric.buildService(ResyncService::class.java, started).create()
        waitFor { prefs.getString("KEY_LOCAL_FORCE_RESYNC", null) == "01/06/2025" }

        // These counts are what the copied example data holds, so the locally stored news item is
        // replaced by the server's list and not added to it.
        assertEquals(listOf(4, 3, 3), listOf("news", "photo_albums", "videos").map { count(db, it) })
        assertTrue(count(db, "podcasts") > 0)
        // single throws unless exactly one row has externalId 101, so this proves the like
        // survived without a duplicate row.
        assertTrue(background { db.newsDao().getLikedOrNewNews() }.single { it.externalId == 101 }.isLiked)

        // With both values equal, the next start syncs nothing.
        activity.pause().stop().start()
        // The earlier start request was already consumed by startedResync, so null here means that
        // this restart queued none.
        assertNull(startedResync())
    }

    @Test
    fun aVideoWithoutADateKeepsItsEmptyDateAndTheSyncGoesOn() {
        val videos = File(data, "videos.json")
        // replaceFirst blanks only the first video carrying that date.
        videos.writeText(videos.readText().replaceFirst("\"2025-06-11\"", "\"\""))
        // Created without an intent, so the sync runs whatever the stored values are.
        Robolectric.buildService(ResyncService::class.java).create()
        waitFor { prefs.getString("KEY_LOCAL_FORCE_RESYNC", null) == "01/01/2021" }
        assertEquals(3, count(app.get<AppDatabase>(), "videos"))
    }

    @Test
    fun aFailedSyncStopsTheService() {
        // The podcast section fails on an empty list, past the requests' own error handling.
        File(data, "podcasts.json").writeText("[]")
        val service = Robolectric.buildService(ResyncService::class.java).create().get()
        // isStoppedBySelf turns true once the service calls stopSelf.
        waitFor { shadowOf(service).isStoppedBySelf }
        // A failed run leaves the local value unset.
        assertFalse(prefs.contains("KEY_LOCAL_FORCE_RESYNC"))
    }
}
