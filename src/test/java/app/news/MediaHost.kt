package app.news

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.navigation.NavigationViewModel
import app.repository.SettingsStore
import com.brasania.kissfm.MainActivity
import com.brasania.kissfm.db.AppDatabase
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.get
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StandInApiServer
import java.io.File
import java.nio.file.Files

/**
 * The host's part for the news, photos, posters and videos screen tests: a stand-in server on a data
 * folder the test fills, the app pointed at it, MainActivity opened on a drawer item.
 */
class MediaHost {

    val dataDir: File = Files.createTempDirectory("media-data").toFile()
    val server = StandInApiServer(dataDir)

    init {
        server.start()
        prefs().edit().putString(SettingsStore.KEY_API_BASE_URL, server.baseUrl()).commit()
    }

    fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    fun write(name: String, json: String) = File(dataDir, name).writeText(json)

    /** Starts MainActivity on the content screen stored as the last one chosen (NavigationViewModel.KISS_*). */
    fun launch(storedItem: Int): ActivityController<MainActivity> {
        prefs().edit().putInt(NavigationViewModel.KEY_SELECTED_MENU_ITEM, storedItem).commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
    }

    fun database(): AppDatabase = RuntimeEnvironment.getApplication().get()

    /** Room refuses the main thread, which is the test's thread. */
    fun <T> background(block: () -> T): T = Single.fromCallable(block).subscribeOn(Schedulers.io()).blockingGet()

    /** One value of one row, read straight from the database. */
    fun column(sql: String): Int = background {
        database().openHelper.readableDatabase.query(sql).use { if (it.moveToFirst()) it.getInt(0) else -1 }
    }

    /** What reaches RxJava's global handler, which ends the app on a device, once failUpdatesOf ran. */
    val errors = mutableListOf<Throwable>()

    /** Makes the database refuse every update of the table's column, as a failing disk would. */
    fun failUpdatesOf(table: String, column: String) {
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        background { database().openHelper.writableDatabase.execSQL(
                "CREATE TRIGGER fail_$column BEFORE UPDATE OF $column ON $table BEGIN SELECT RAISE(ABORT, 'disk failed'); END") }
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

    /** The texts of one view id in each row a list shows. */
    fun texts(list: ViewGroup, id: Int): List<String> =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    fun rows(list: ViewGroup): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    /** Scrolls the list to each position in turn and lays it out there, binding the rows it reaches. */
    fun scrollThrough(list: RecyclerView, vararg positions: Int) {
        for (position in positions) {
            list.scrollToPosition(position)
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.bottom)
        }
    }

    fun stop() {
        server.stop()
        RxJavaPlugins.setErrorHandler(null)
    }
}
