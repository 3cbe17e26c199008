package app.media.session

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.image.request.PlayerViewModel
import app.navigation.NavigationViewModel
import app.repository.PlayerController
import app.repository.SettingsStore
import com.brasania.kissfm.Device
import com.brasania.kissfm.MainActivity
import com.brasania.kissfm.R
import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.PlayerSource
import com.brasania.kissfm.models.PlayerState
import com.brasania.kissfm.models.Song
import com.brasania.kissfm.models.Station
import com.brasania.kissfm.player.PlayerService
import com.brasania.kissfm.ui.kissonevideo.KissOneVideoActivity
import com.brasania.kissfm.ui.widget.CheckableImageView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import stubs.server.StandInApiServer
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The player as the app joins it: commands go through PlayerController to PlayerService, whose
 * ExoPlayer opens the stand-in server's WAV files (Robolectric's AudioTrack plays the PCM, so no
 * codec is needed), and the states come back to PlayerController.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val dataDir: File = Files.createTempDirectory("player-data").toFile()
    private lateinit var server: StandInApiServer
    private lateinit var service: ServiceController<PlayerService>
    /**
     * states holds the states of playbackSubject and reported the raw values of stateSubject;
     * copy-on-write lists let the subscriptions and the test thread share them without locking.
     */
    private val states = CopyOnWriteArrayList<PlayerState>()
    private val reported = CopyOnWriteArrayList<PlayerState>()
    /**
     * Read when the test instance is built, before any test changes the station, so tearDown can
     * restore both URLs.
     */
    private val stationUrls = Station.KissOne.streamUrl to Station.KissOne.hdStreamUrl

    /**
     * These getters read Koin, the prefs and the service at each use; player is only valid once
     * startService has bound the service.
     */
    private val controller: PlayerController get() = KoinContextHandler.get().get()
    private val prefs get() = app.getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE)
    private val player get() = service.get().playerManager.player

    @Before
    fun setUp() {
        File("stubs/server/data").copyRecursively(dataDir)
        // tone_hd.wav is a byte copy of tone.wav, so the audio is the same but the URL differs;
        // the tests tell the two apart by the URI the player opened.
        File(dataDir, "files/tone.wav").copyTo(File(dataDir, "files/tone_hd.wav"))
        server = StandInApiServer(dataDir)
        server.start()
        prefs.edit().putString(SettingsStore.KEY_API_BASE_URL, server.baseUrl()).commit()
    }

    @After
    fun tearDown() {
        if (::service.isInitialized) service.destroy()
        server.stop()
        Station.KissOne.streamUrl = stationUrls.first
        Station.KissOne.hdStreamUrl = stationUrls.second
    }

    /** Server streams (settings.json) as a JSON list; the service starts after they are stored. */
    private fun startService(streams: String) {
        // settings.json is written before StreamsUpdater is obtained, so the streams it brings are
        // the ones given here.
        File(dataDir, "settings.json").writeText("""{"streams": $streams, "force_resync": "01/06/2025"}""")
        val dao = KoinContextHandler.get().get<com.brasania.kissfm.db.AppDatabase>().streamDao()
        // The updater is only obtained from Koin and its value is not used; the wait below checks
        // that the streams reached the database.
        KoinContextHandler.get().get<app.repository.StreamsUpdater>()
        // With an empty list nothing would ever be stored, so waiting would only end in the
        // timeout.
        if (streams != "[]") runUntil { dao.getAll().blockingFirst().isNotEmpty() }
        // The subscriptions come after binding, so the lists only gather states from this
        // service's time on.
        service = Device.bindPlayer()
        controller.playbackSubject.subscribe { states.add(it.state) }
        controller.stateSubject.subscribe { reported.add(it) }
    }

    private fun url(file: String) = server.baseUrl() + "files/" + file

    /**
     * Null when no media item is set.
     */
    private fun openedUri(): Uri? = player.currentMediaItem?.localConfiguration?.uri

    /**
     * Lets the main looper, the player's threads and the 100 ms state debounce run until done.
     * Player time moves on in 1 ms steps and only until the player is ready: Robolectric's
     * AudioTrack takes the whole tone at once, so one more player step would end it.
     */
    private fun runUntil(advance: Boolean = true, done: () -> Boolean) {
        // Each pass checks done, fails after 20 seconds of wall time, then idles the looper fully
        // (player ready, or advance off) or moves it 1 ms, then sleeps 5 ms so the player's own
        // threads can run. While buffering, 100 passes cover the 100 ms debounce.
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            val ready = ::service.isInitialized && player.playbackState == Player.STATE_READY
            if (ready || !advance) looper.idle() else looper.idleFor(Duration.ofMillis(1))
            Thread.sleep(5)
        }
        // One more full idle runs whatever the last pass queued.
        looper.idle()
    }

    private fun play(playback: Playback) {
        // Cleared first, so the check below only sees states of this request.
        states.clear()
        controller.playbackManager.requestPlayback(playback)
        runUntil { PlayerState.BUFFERING in states && states.last() == PlayerState.PLAY }
    }

    private fun onAir() = Playback().apply { station = Station.KissOne }

    @Test
    fun liveStationPlaysTheUrlOfTheHdSetting() {
        Station.KissOne.streamUrl = url("tone.wav")
        Station.KissOne.hdStreamUrl = url("tone_hd.wav")
        startService("[]")

        // The HD setting is off by default, so the plain stream URL is opened.
        play(onAir())
        assertEquals(Uri.parse(url("tone.wav")), openedUri())
        assertTrue(player.isPlaying)
        // BUFFERING is published with the request, PLAY comes back from the player.
        assertEquals(listOf(PlayerState.BUFFERING, PlayerState.PLAY), states.distinct())

        prefs.edit().putBoolean(SettingsStore.KEY_SETTINGS_PLAY_HD, true).commit()
        Thread.sleep(60) // the command bus takes the first command of each 50 ms
        // The same station is asked for again and now opens the HD file.
        play(onAir())
        assertEquals(Uri.parse(url("tone_hd.wav")), openedUri())
    }

    @Test
    fun serverStreamOfTheSameHdFlagOverridesTheStationUrl() {
        // The station's own URLs point at a missing file, so only a server stream can make it
        // play.
        Station.KissOne.streamUrl = url("missing.wav")
        Station.KissOne.hdStreamUrl = url("missing.wav")
        // Two streams target kiss_one, one HD and one not; the third targets another station. With
        // HD on, the kiss_one HD stream is expected, its relative URL resolved against the
        // server's base.
        startService("""[{"id": 1, "target": "kiss_one", "url": "/files/tone.wav", "bitrate": 128, "hd": false},
            {"id": 2, "target": "kiss_one", "url": "/files/tone_hd.wav", "bitrate": 320, "hd": true},
            {"id": 3, "target": "kiss_deep", "url": "/files/missing.wav", "bitrate": 320, "hd": true}]""")
        prefs.edit().putBoolean(SettingsStore.KEY_SETTINGS_PLAY_HD, true).commit()

        play(onAir())
        assertEquals(Uri.parse(url("tone_hd.wav")), openedUri())
    }

    @Test
    fun stopCommandEndsThePlaybackAndTheForegroundNotification() {
        Station.KissOne.streamUrl = url("tone.wav")
        startService("[]")
        play(onAir())

        // Playing: a media notification naming the station, with a stop button for a live stream.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(100)
        assertEquals(Station.KissOne.name, shown.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString())
        assertEquals(listOf("Stop"), shown.actions.map { it.title.toString() })
        assertTrue(shown.extras.containsKey(Notification.EXTRA_MEDIA_SESSION))
        // Ongoing while playing; after the stop the flag is cleared and the action turns to Play.
        assertTrue(shown.flags and Notification.FLAG_ONGOING_EVENT != 0)

        // The pause keeps the stop out of the bus window that the play request opened.
        Thread.sleep(60)
        controller.playbackManager.stop()
        runUntil { controller.playbackSubject.value!!.state == PlayerState.IDLE }
        assertEquals(Player.STATE_IDLE, player.playbackState)
        val stopped = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(100)
        assertEquals(listOf("Play"), stopped.actions.map { it.title.toString() })
        assertFalse(stopped.flags and Notification.FLAG_ONGOING_EVENT != 0)
    }

    @Test
    fun webCamPlaysTheExampleVideoStreamAndItsButtonsActOnIt() {
        // The example settings point the web cam at the server's own HLS stream; the device has a
        // video decoder.
        Device.addVideoDecoder()
        // The example settings' streams are passed back unchanged, so startService rewrites
        // settings.json with the same list.
        startService(JSONObject(File(dataDir, "settings.json").readText()).getJSONArray("streams").toString())
        // No intent and no request from the test; the player still ends up playing the web cam
        // stream.
        val video = Robolectric.buildActivity(KissOneVideoActivity::class.java).setup().get()
        val playStop = video.findViewById<CheckableImageView>(R.id.play_stop)

        runUntil { player.isPlaying && playStop.isChecked }
        assertEquals(Uri.parse(url("webcam.m3u8")), openedUri())
        // A selected video track shows the added decoder is in use.
        assertTrue(player.currentTracks.isTypeSelected(C.TRACK_TYPE_VIDEO))

        Thread.sleep(60)
        // One click stops the stream and a second one starts it again, each waited for before the
        // next.
        playStop.performClick()
        runUntil { player.playbackState == Player.STATE_IDLE && !playStop.isChecked }
        Thread.sleep(60)
        playStop.performClick()
        runUntil { player.isPlaying && playStop.isChecked }

        Thread.sleep(60)
        video.findViewById<View>(R.id.btn_close).performClick()
        // Closing the screen stops playback as well as finishing the activity.
        runUntil { player.playbackState == Player.STATE_IDLE }
        assertTrue(video.isFinishing)
    }

    @Test
    fun podcastPlaysItsOwnLinkAndPausesAndResumes() {
        startService("[]")
        // A podcast's URL comes from its playlist item, not from the station.
        val episode = PlayerSource().apply { streamUri = Uri.parse(url("tone_hd.wav")) }
        play(Playback().apply {
            station = Station.KissPodcast
            playList = listOf(episode)
        })
        assertEquals(episode.streamUri, openedUri())

        Thread.sleep(60)
        // Pausing keeps the item but turns playWhenReady off; resuming turns it back on.
        controller.playbackManager.pause()
        runUntil { controller.playbackSubject.value!!.state == PlayerState.PAUSE }
        assertFalse(player.playWhenReady)

        Thread.sleep(60)
        controller.playbackManager.resume()
        runUntil { player.playWhenReady }
    }

    @Test
    fun podcastPositionPastItsPlaylistIsDroppedAndTheNextRequestPlays() {
        startService("[]")
        val episode = PlayerSource().apply { streamUri = Uri.parse(url("tone_hd.wav")) }
        val playback = Playback().apply {
            station = Station.KissPodcast
            playList = listOf(episode)
            // Position 1 is past the end of a one-item list.
            playlistPosition = 1
        }
        controller.playbackManager.requestPlayback(playback)
        // Only the main looper is idled, with no runUntil; the player stays idle, so the request
        // was dropped.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Player.STATE_IDLE, player.playbackState)

        Thread.sleep(60)
        // apply changes the same Playback, and a request at position 0 plays the episode.
        play(playback.apply { playlistPosition = 0 })
        assertEquals(episode.streamUri, openedUri())
    }

    @Test
    fun miniPlayerShowsTheSongStopsAndOpensTheSourceScreen() {
        // A stream that accepts the connection but sends nothing yet keeps the station buffering,
        // which counts as playing.
        val silent = java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))
        Station.KissOne.streamUrl = "http://127.0.0.1:${silent.localPort}/live"
        // The news screen is stored, so MainActivity opens away from the on-air screen and the
        // mini player is what shows the playback.
        prefs.edit().putInt(NavigationViewModel.KEY_SELECTED_MENU_ITEM, NavigationViewModel.KISS_NEWS).commit()
        startService("[]")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val visibility = ViewModelProvider(activity).get(PlayerViewModel::class.java).visibility
        controller.playbackManager.requestPlayback(onAir())
        // With advance off, each pass idles the looper fully instead of stepping 1 ms, since the
        // player never becomes ready here.
        runUntil(advance = false) { PlayerState.BUFFERING in states }
        // The song is published straight on the controller; the silent stream brings none.
        controller.publishSong(Song().apply { artist = "Artist"; name = "Title" })

        val button = activity.findViewById<CheckableImageView>(R.id.btn_play)
        runUntil(advance = false) { activity.findViewById<TextView>(R.id.song_artist).text.toString() == "Artist" }
        assertEquals("Title", activity.findViewById<TextView>(R.id.song_name).text.toString())
        assertTrue(button.isChecked)
        assertEquals(PlayerViewModel.PlaybackVisibility.SHOW_WITH_ANIMATION, visibility.value)

        // Play/stop stops a live station, and the mini player hides.
        Thread.sleep(60)
        button.performClick()
        runUntil(advance = false) { visibility.value == PlayerViewModel.PlaybackVisibility.HIDE }
        // Stopping a live station leaves the player idle, not paused.
        assertEquals(Player.STATE_IDLE, player.playbackState)

        // A tap opens the playing station's screen.
        activity.findViewById<View>(R.id.miniplayer_main).performClick()
        // Gives the navigation started by the tap time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val navigation = ViewModelProvider(activity).get(NavigationViewModel::class.java)
        // KissOne was the playing station, so its drawer item is the one selected.
        assertEquals(R.id.kiss_one, navigation.navItems.value!!.id)
        silent.close()
    }

    @Test
    fun streamThatIsNoAudioReportsError() {
        // A PNG file served as the stream, which the player cannot play as audio.
        Station.KissOne.streamUrl = url("cover.png")
        startService("[]")

        controller.playbackManager.requestPlayback(onAir())
        // The player reports ERROR, then goes idle; the debounced playback ends idle.
        runUntil { PlayerState.ERROR in reported && controller.playbackSubject.value!!.state == PlayerState.IDLE }
        // distinct keeps the first time each state occurs, so this checks the order of the raw
        // states as well as which ones came.
        assertEquals(listOf(PlayerState.BUFFERING, PlayerState.ERROR, PlayerState.IDLE), reported.distinct())
    }
}
