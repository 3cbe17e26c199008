package app.podcast

import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import app.navigation.NavigationViewModel
import app.repository.SettingsStore
import com.brasania.kissfm.MainActivity
import app.dao.PodcastDao
import com.brasania.kissfm.db.AppDatabase
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StandInApiServer
import java.io.File
import java.nio.file.Files
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * The host's part for the podcast tests: a stand-in server on a copy of the example data, the app
 * pointed at it and MainActivity opened on the podcasts screen.
 */
object PodcastHost {

    lateinit var dataDir: File

    fun startServer(): StandInApiServer {
        dataDir = Files.createTempDirectory("podcasts-data").toFile()
        File("stubs/server/data").copyRecursively(dataDir)
        val server = StandInApiServer(dataDir)
        server.start()
        prefs().edit().putString(SettingsStore.KEY_API_BASE_URL, server.baseUrl()).commit()
        return server
    }

    fun prefs() = RuntimeEnvironment.getApplication()
        .getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE)

    /** Starts MainActivity on the podcasts screen, stored as the last one chosen. */
    fun launch(): ActivityController<MainActivity> {
        prefs().edit().putInt(NavigationViewModel.KEY_SELECTED_MENU_ITEM, NavigationViewModel.KISS_PODCASTS).commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller
    }

    fun database(): AppDatabase = KoinContextHandler.get().get()

    /** Runs database work off the main thread, as Room demands, and returns its result. */
    fun <T> onIo(block: (PodcastDao) -> T): T =
        Executors.newSingleThreadExecutor().submit(Callable { block(database().podcastDao()) }).get()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds; the io threads work meanwhile. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(30)
        }
    }

    /** The texts of one view id in each row shown by a list. */
    fun column(list: ViewGroup, id: Int): List<String> =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
}
