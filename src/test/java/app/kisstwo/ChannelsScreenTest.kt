package app.kisstwo

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.navigation.NavigationViewModel
import app.kissone.OnAirHost
import app.repository.SettingsStore
import app.repository.StationRepository
import com.brasania.kissfm.MainActivity
import com.brasania.kissfm.R
import com.brasania.kissfm.models.NewPlaybackRequestCommand
import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.PlayerCommand
import com.brasania.kissfm.models.PlayerState
import com.brasania.kissfm.models.Station
import com.google.android.material.tabs.TabLayout
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ChannelsScreenTest {

    private lateinit var host: OnAirHost
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        host = OnAirHost()
    }

    @After
    fun tearDown() = host.close()

    private fun launch() {
        // The host stores the drawer item, starts MainActivity and runs tick(0), so the first
        // station's lists are already fetched on return.
        activity = host.launch(NavigationViewModel.KISS_TWO).get()
    }

    /**
     * single() fails the test if no KissTwoFragment, or more than one, is attached.
     */
    private fun screen() = activity.supportFragmentManager.fragments.filterIsInstance<KissTwoFragment>().single().requireView()
    private fun pager() = screen().findViewById<ViewPager>(R.id.stations_pager)
    private fun nowPlaying() = screen().findViewById<TextView>(R.id.artist).text.toString() + " - " + screen().findViewById<TextView>(R.id.name).text
    /**
     * Reads only the rows the RecyclerView has laid out as children, not every item of its
     * adapter.
     */
    private fun historyRows() = screen().findViewById<RecyclerView>(R.id.history_list).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
    private fun historyTexts() = historyRows().map { it.findViewById<TextView>(R.id.artist).text.toString() + " - " + it.findViewById<TextView>(R.id.name).text }

    /** The screen shows the station's list from the server: its head now playing, the rest below. */
    private fun assertShows(path: String) {
        // Unlike the on-air screen, no entry is filtered here: with four songs from the server,
        // the first is now playing and the other three are the history, in order.
        val songs = host.songsAt(path)
        assertEquals(songs.first(), nowPlaying())
        assertEquals(songs.drop(1), historyTexts())
    }

    /**
     * The position is the station's index in StationRepository.stations, so a published playback
     * points at the same station as that pager page; a station not in the list would give -1.
     */
    private fun publish(station: Station, state: PlayerState) = host.playerController().publishPlayback(Playback().apply {
        this.station = station
        this.state = state
        playlistPosition = StationRepository.stations.indexOf(station)
    })

    @Test
    fun pagerWithTabsShowsEachStationsSongs() {
        launch()
        val tabs = screen().findViewById<TabLayout>(R.id.stations_tabs)
        // The tab titles, in order, are exactly the station names.
        assertEquals(StationRepository.stations.map { it.name }, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(0, pager().currentItem)
        // A first start shows page 0, whose list comes from the "kissdeep" path.
        assertShows("kissdeep")

        // Selecting the tab moves the pager; after idling, the second station's list is shown.
        tabs.getTabAt(1)!!.select()
        host.idleFor(500)
        assertEquals(1, pager().currentItem)
        assertShows("kissdigital")
        // The default of -1 makes the assertion fail if nothing was stored under that key.
        assertEquals(Station.Type.KISS_DIGITAL.ordinal, host.prefs().getInt("KEY_KISS_TWO_DEFAULT_STATION", -1))
    }

    @Test
    fun swipedStationIsTheOneSelectedAtTheNextStart() {
        launch()
        // Setting currentItem directly acts as a swipe, with no tab tapped.
        pager().currentItem = 3
        host.idleFor(500)
        assertShows("kisstrendz")
        // A new start builds the repository again from the stored setting.
        val koin = KoinContextHandler.get()
        // A second repository built from the same Koin objects acts like a fresh start and must
        // read the swiped station back from the stored setting.
        val restarted = StationRepository(koin.get(), koin.get<SettingsStore>())
        assertEquals(Station.Type.KISS_TRENDZ, restarted.stationTypeSubject.value)
    }

    @Test
    fun playStopAndKeepPlayingOnSwipe() {
        launch()
        screen().findViewById<View>(R.id.btn_play).performClick()
        // The request carries the whole station list plus the index of the page shown, 0 for the
        // first station.
        val request = (host.commands.last() as NewPlaybackRequestCommand).playback
        assertEquals(Station.Kiss2Deep, request.station)
        assertEquals(0, request.playlistPosition)
        assertEquals(StationRepository.stations.size, request.playList.size)

        // While audio plays, a swipe plays the new station.
        publish(Station.Kiss2Deep, PlayerState.PLAY)
        // Lets the published PLAY reach the screen before the swipe, since the swipe only starts
        // the new station while audio is playing.
        host.idleFor(500)
        pager().currentItem = 1
        host.idleFor(500)
        assertEquals(Station.Kiss2Digital, (host.commands.last() as NewPlaybackRequestCommand).playback.station)

        publish(Station.Kiss2Digital, PlayerState.PLAY)
        host.idleFor(500)
        // With the player reported playing, the same button now sends STOP.
        screen().findViewById<View>(R.id.btn_play).performClick()
        assertEquals(PlayerCommand.Command.STOP, host.commands.last().command)
    }

    @Test
    fun copyAndShare() {
        launch()
        // A lambda, so each call reads the captured log again and keeps only this screen's copy
        // events.
        val events = { ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }.filter { it.startsWith("kiss_two_copy_song") } }
        historyRows().first().performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(historyTexts().first(), clipboard.primaryClip!!.getItemAt(0).text)
        // The toast text is the same string resource the on-air screen uses.
        assertEquals(activity.getString(R.string.kiss_one_song_copied_to_clipboard), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("kiss_two_copy_song {param_type=history}"), events())

        // The now-playing song is copied with one event of its own.
        screen().findViewById<View>(R.id.now_playing).performClick()
        assertEquals(nowPlaying(), clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("kiss_two_copy_song {param_type=current}", events().drop(1).single())

        // Runs the share menu item as if chosen; the activity started is a chooser whose
        // EXTRA_INTENT holds the send intent.
        screen().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_share, 0)
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The message is formatted with "Deep" for the first station and the store link string.
        assertEquals(activity.getString(R.string.kiss_two_share_message, "Deep", activity.getString(R.string.general_playstore_link)),
            send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun stoppedPrimarySourceFallsBackToTheBackup() {
        val proxy = Proxy(host.server.baseUrl())
        // The base URL is switched before launch, so every fetch from the first one on goes
        // through the proxy.
        host.prefs().edit().putString(SettingsStore.KEY_API_BASE_URL, proxy.baseUrl()).commit()
        // Matching is by prefix, so "/kiss" also takes down "/kissdeep", while
        // "/api/v3/metadata/deep" does not start with it and still passes.
        proxy.down.add("/kiss")
        try {
            launch()
            // Both the primary path and the backup path were asked for; the order of the calls is
            // not checked.
            assertTrue(proxy.asked.containsAll(listOf("/kissdeep", "/api/v3/metadata/deep")))
            assertShows("api/v3/metadata/deep")

            // With both sources down the station keeps the list it has.
            proxy.down.add("/api/v3/metadata")
            val shown = historyTexts()
            host.tick(30)
            // After the 30-second poll, in which the backup too answers 503, the history is
            // unchanged.
            assertEquals(shown, historyTexts())
        } finally {
            // In finally, so the proxy's port is freed even when an assertion fails; the host's
            // server is stopped in tearDown.
            proxy.stop()
        }
    }

    /** Stands between the app and the stand-in server; paths starting with an entry of [down] answer 503. */
    private class Proxy(private val target: String) {
        /**
         * Copy-on-write lists, because the HttpServer handler runs on its own thread while the
         * test thread adds to them and reads them.
         */
        val down = CopyOnWriteArrayList<String>()
        val asked = CopyOnWriteArrayList<String>()
        /**
         * Port 0 lets the system choose a free port, read back in baseUrl; a backlog of 0 means
         * the system default.
         */
        private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val path = exchange.requestURI.path
                asked.add(path)
                if (down.any { path.startsWith(it) }) {
                    // A length of -1 tells HttpServer the answer has no body.
                    exchange.sendResponseHeaders(503, -1)
                } else {
                    val connection = URL(target.trimEnd('/') + exchange.requestURI).openConnection() as HttpURLConnection
                    connection.requestMethod = exchange.requestMethod
                    val body = exchange.requestBody.readBytes()
                    // A body is forwarded only when the app sent one; setting doOutput allows
                    // writing it.
                    if (body.isNotEmpty()) connection.apply { doOutput = true; outputStream.write(body) }
                    // For codes of 400 and up the body is read from errorStream; a null stream
                    // becomes an empty array.
                    val answer = (if (connection.responseCode < 400) connection.inputStream else connection.errorStream)?.readBytes() ?: ByteArray(0)
                    // Empty answers use -1, because HttpServer takes a length of 0 to mean a
                    // chunked body.
                    exchange.sendResponseHeaders(connection.responseCode, if (answer.isEmpty()) -1 else answer.size.toLong())
                    if (answer.isNotEmpty()) exchange.responseBody.write(answer)
                }
                // Closing ends the exchange; without it the client would keep waiting for the
                // answer.
                exchange.close()
            }
            start()
        }

        fun baseUrl() = "http://127.0.0.1:${server.address.port}/"
        /**
         * A delay of 0 closes the server at once, without waiting for open exchanges.
         */
        fun stop() = server.stop(0)
    }
}
