package app.chart

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.navigation.NavigationItem
import app.navigation.NavigationViewModel
import app.repository.SettingsStore
import com.brasania.kissfm.MainActivity
import org.json.JSONArray
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StandInApiServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * The host's part for the screen tests of charts, schedule, settings and sleep timer: a stand-in server
 * on a copy of the example data, the app pointed at it, MainActivity opened on a drawer item.
 */
object ScreenHost {

    lateinit var dataDir: File

    fun startServer(): StandInApiServer {
        dataDir = Files.createTempDirectory("charts-data").toFile()
        File("stubs/server/data").copyRecursively(dataDir)
        val server = StandInApiServer(dataDir)
        server.start()
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            .edit().putString(SettingsStore.KEY_API_BASE_URL, server.baseUrl()).commit()
        return server
    }

    /** Starts MainActivity on the content screen stored as the last one chosen (NavigationViewModel.KISS_*). */
    fun launch(storedItem: Int): ActivityController<MainActivity> {
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            .edit().putInt(NavigationViewModel.KEY_SELECTED_MENU_ITEM, storedItem).commit()
        // A tall screen, so every row of the example data is on it.
        RuntimeEnvironment.setQualifiers("w411dp-h1600dp")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller
    }

    /** Picks a drawer item the way the drawer does, and lets its delay pass. */
    fun select(activity: MainActivity, itemId: Int) {
        activity.getViewModel<NavigationViewModel>().selectItem(NavigationItem(itemId))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        idle()
    }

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

    /** The user's pull on a SwipeRefreshLayout ends in its refresh listener. */
    fun pullToRefresh(swipe: SwipeRefreshLayout) {
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        field.isAccessible = true
        (field.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The texts of one view id in each row shown by a list. */
    fun column(list: ViewGroup, id: Int): List<String> =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<android.widget.TextView>(id).text.toString() }

    fun rowsOf(list: ViewGroup): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    fun readData(name: String) = JSONArray(File(dataDir, name).readText())
}
