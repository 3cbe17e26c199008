package app.podcast

import android.app.DownloadManager
import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import app.navigation.NavigationViewModel
import app.repository.SettingsStore
import com.brasania.kissfm.MainActivity
import app.dao.NewsDao3
import com.brasania.kissfm.db.AppDatabase
import org.json.JSONArray
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StandInApiServer
import java.io.File
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * The host's part for the podcast tests: a stand-in server on a copy of the example data, the app
 * pointed at it, MainActivity opened on the podcasts screen, and the system's side of downloads.
 */
object PodcastHost {

    lateinit var dataDir: File

    fun startServer(): StandInApiServer {
        dataDir = Files.createTempDirectory("podcasts-data").toFile()
        File("stubs/server/data").copyRecursively(dataDir)
        // Each podcast gets a 20-second WAV file of its own (the link is the table's key), long
        // enough to watch its progress.
        val podcasts = File(dataDir, "podcasts.json")
        val list = JSONArray(podcasts.readText())
        for (i in 0 until list.length()) {
            val podcast = list.getJSONObject(i)
            val name = "podcast_" + podcast.getInt("external_id") + ".wav"
            writeWav(File(dataDir, "files/$name"), 20)
            podcast.put("link", "/files/$name")
        }
        podcasts.writeText(list.toString())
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
    fun <T> onIo(block: (NewsDao3) -> T): T =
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

    /**
     * Does what the system's download manager does for the given download, which
     * Robolectric's does not: fetches its URI, reports half of it running, then writes the whole
     * file to the destination and reports it successful. `running` is called in between.
     */
    fun completeDownload(id: Long, running: () -> Unit = {}): File {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = shadowOf(manager).getRequest(id)
        val shadow = shadowOf(request)
        val bytes = URL(shadow.uri.toString()).readBytes()
        shadow.totalSize = bytes.size.toLong()
        shadow.bytesSoFar = bytes.size / 2L
        shadow.status = DownloadManager.STATUS_RUNNING
        running()
        val file = File(shadow.destination.path!!)
        file.parentFile!!.mkdirs()
        file.writeBytes(bytes)
        shadow.bytesSoFar = bytes.size.toLong()
        shadow.status = DownloadManager.STATUS_SUCCESSFUL
        return file
    }

    /** A mono 8-bit 8 kHz PCM WAV file of a quiet square wave. */
    private fun writeWav(file: File, seconds: Int) {
        val samples = 8000 * seconds
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + samples).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(8000)
            .putShort(1).putShort(8).put("data".toByteArray()).putInt(samples)
        file.writeBytes(header.array() + ByteArray(samples) { if (it / 20 % 2 == 0) 120 else -120 })
    }
}
