package com.brasania.kissfm

import android.content.Context
import android.os.Looper
import app.chart.ChartFragment
import app.news.list.NewsListFragment
import app.kissone.KissOneFragment
import app.repository.SettingsStore
import app.settings.ui.SettingsFragment
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StandInApiServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var server: StandInApiServer

    @Before
    fun startServer() {
        // Each test gets its own copy of the example data, so nothing one test changes carries
        // into the next.
        val data = Files.createTempDirectory("shell-data").toFile()
        File("stubs/server/data").copyRecursively(data)
        server = StandInApiServer(data)
        server.start()
        // commit() writes synchronously, so the URL is stored before any activity is built and the
        // first requests already go to this server.
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(SettingsStore.KEY_API_BASE_URL, server.baseUrl()).commit()
    }

    @After
    fun stopServer() = server.stop()

    private fun start(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    /** Picks a drawer item as a user does and lets the navigation delay pass. */
    private fun pick(activity: MainActivity, itemId: Int) {
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
        // Moves the looper clock on by 500 ms so that tasks posted with a delay up to that long
        // run; idle() then runs whatever those tasks posted for now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        idle()
    }

    /**
     * Runs only the tasks that are due now, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Gives null when nothing has been added to the content container yet.
     */
    private fun shown(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.content)

    @Test
    fun drawerItemShowsItsScreenAndComesBackAfterRestart() {
        val first = start()
        assertTrue(shown(first.get()) is KissOneFragment)

        pick(first.get(), R.id.kiss_news)
        assertTrue(shown(first.get()) is NewsListFragment)
        // The activity is torn down completely, so the second start has no saved instance state,
        // and seeing the news screen again shows that the choice was kept elsewhere.
        first.pause().stop().destroy()

        val second = start()
        assertTrue(shown(second.get()) is NewsListFragment)
    }

    @Test
    fun everyDrawerPickInARowShowsItsScreen() {
        val activity = start().get()
        pick(activity, R.id.kiss_news)
        assertTrue(shown(activity) is NewsListFragment)
        pick(activity, R.id.kiss_chart)
        assertTrue(shown(activity) is ChartFragment)
        pick(activity, R.id.settings)
        assertTrue(shown(activity) is SettingsFragment)
    }

    @Test
    fun settingsOpenOverTheScreenAndBackReturnsToIt() {
        val controller = start()
        pick(controller.get(), R.id.settings)
        assertTrue(shown(controller.get()) is SettingsFragment)

        // A re-created activity keeps the restored screens instead of opening the item again.
        controller.recreate()
        idle()
        val activity = controller.get()
        assertTrue(shown(activity) is SettingsFragment)

        // Back has to pop Settings off the screen below it rather than close the activity.
        activity.onBackPressed()
        idle()
        assertTrue(shown(activity) is KissOneFragment)
        // Settings is not a content screen: the next start opens the one below it.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE)
            .getInt("KEY_SELECTED_MENU_ITEM", 1))
    }
}
