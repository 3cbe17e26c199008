package app.kissone

import android.content.Context
import android.os.Looper
import app.navigation.NavigationViewModel
import app.repository.PlayerController
import app.repository.SettingsStore
import com.brasania.kissfm.MainActivity
import com.brasania.kissfm.models.PlayerCommand
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StandInApiServer
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * The host's part for the on-air and channel screen tests: a stand-in server on a copy of the example
 * data, the app pointed at it, the poll timers on a test clock and the fetches run in place.
 */
class OnAirHost {

    val dataDir: File = Files.createTempDirectory("onair-data").toFile()
    val server: StandInApiServer
    val clock = TestScheduler()
    val commands = mutableListOf<PlayerCommand>()

    init {
        File("stubs/server/data").copyRecursively(dataDir)
        server = StandInApiServer(dataDir)
        server.start()
        prefs().edit().putString(SettingsStore.KEY_API_BASE_URL, server.baseUrl()).commit()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    fun playerController(): PlayerController = KoinContextHandler.get().get()

    /** Starts MainActivity on a stored drawer item and records the player commands from then on. */
    fun launch(storedItem: Int): ActivityController<MainActivity> {
        prefs().edit().putInt(NavigationViewModel.KEY_SELECTED_MENU_ITEM, storedItem).commit()
        playerController().playbackManager.commands.subscribe { commands.add(it) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        tick(0)
        return controller
    }

    /** Moves the poll clock on, then lets the screen take the results and finish its fades. */
    fun tick(seconds: Long) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS)
        idleFor(500)
    }

    fun idleFor(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The songs a server path answers now, as "artist - name", newest first. */
    fun songsAt(path: String): List<String> {
        val answer = org.json.JSONArray(java.net.URL(server.baseUrl() + path).readText())
        return (0 until answer.length()).map { answer.getJSONObject(it) }.map { "${it.getString("singer")} - ${it.getString("song")}" }
    }

    fun writeData(name: String, json: String) = File(dataDir, name).writeText(json)

    fun close() {
        server.stop()
        RxJavaPlugins.reset()
    }
}
