/*
 * Drives the on-air screen of MainActivity through OnAirHost: each test writes a schedule and a
 * playlist into the server's data, launches on the KISS_ONE drawer item, and reads what the
 * KissOneFragment view shows. Polls run on the host's test clock, so tick(n) moves them on by n
 * seconds, while idleFor only runs main-looper work such as fades. Player commands are read from
 * host.commands, which the host fills from launch onwards. Player states are fed back by
 * publishing Playback values on PlayerController. tearDown stops the server and resets RxJava's
 * scheduler hooks, so each test starts from its own setUp.
 */
package app.kissone

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.navigation.NavigationViewModel
import com.brasania.kissfm.Device
import com.brasania.kissfm.MainActivity
import com.brasania.kissfm.R
import com.brasania.kissfm.models.NewPlaybackRequestCommand
import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.PlayerCommand
import com.brasania.kissfm.models.PlayerState
import com.brasania.kissfm.models.Station
import com.brasania.kissfm.ui.kissonevideo.KissOneVideoActivity
import com.brasania.kissfm.ui.widget.CheckableImageView
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.util.Locale

// A tall screen, so the whole history list is laid out.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class OnAirScreenTest {

    private lateinit var host: OnAirHost
    private lateinit var main: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    /**
     * Turns "artist - name" strings into a JSON array of song objects, all with the same image and
     * duration. A string without " - " throws when destructured, and text after a second separator
     * is dropped: "Lina Park - Golden hour" gives singer "Lina Park", song "Golden hour".
     */
    private fun playlist(vararg songs: String) = songs.joinToString(",", "[", "]") {
        val (artist, name) = it.split(" - ")
        """{"singer": "$artist", "song": "$name", "image": "/files/cover.png", "duration": 7200}"""
    }

    /**
     * Every program gets today's weekday in lower case, with Locale.US so the name stays ASCII
     * whatever the default locale is (MONDAY becomes "monday"). Index i becomes id i and time
     * "00:0i", so later titles start later the same day; the format only holds for up to ten
     * titles.
     */
    private fun programs(vararg titles: String): String {
        val today = LocalDate.now().dayOfWeek.name.lowercase(Locale.US)
        return titles.mapIndexed { i, title -> """{"id": $i, "day": "$today", "time": "00:0$i", "title": "$title", "host": "", "description": "", "link": "", "image": "/files/cover.png"}""" }
            .joinToString(",", "[", "]")
    }

    @Before
    fun setUp() {
        // The data is written after the host exists but before launch, whose tick(0) runs the
        // first fetch, so that fetch already reads it.
        host = OnAirHost()
        // Two programs today (the later one is on now) and several songs, one a default entry.
        host.writeData("schedule.json", programs("Morning Mix", "Drive Time"))
        host.writeData("playlists/main.json", playlist("Lina Park - Golden hour", "KISSFM - The Best Dance Radio", "Max Ray - Run away", "Ivy Moon - Slow down"))
        main = host.launch(NavigationViewModel.KISS_ONE)
        activity = main.get()
    }

    @After
    fun tearDown() = host.close()

    /**
     * single() fails the test if the fragment is missing or present twice; requireView throws if
     * its view is not created yet.
     */
    private fun screen() = activity.supportFragmentManager.fragments.filterIsInstance<KissOneFragment>().single().requireView()
    private fun text(id: Int) = screen().findViewById<TextView>(id).text.toString()
    private fun nowPlaying() = text(R.id.artist) + " - " + text(R.id.name)
    private fun historyRows() = screen().findViewById<RecyclerView>(R.id.history_list).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }
    private fun historyTexts() = historyRows().map {
        it.findViewById<TextView>(R.id.artist).text.toString() + " - " + it.findViewById<TextView>(R.id.name).text
    }

    @Test
    fun showsProgramAndSongsThenPollsEvery30And40Seconds() {
        // The expected songs come from the server's own answer, not from the literal written
        // above.
        val songs = host.songsAt("kiss")
        assertEquals("Drive Time", text(R.id.program_name))
        assertEquals(songs.first(), nowPlaying())
        // The history is the list without its head and without the default entry.
        assertEquals(songs.drop(1).filter { !it.startsWith("KISSFM") }, historyTexts())
        // The loader is hidden once the first list has arrived.
        assertEquals(View.GONE, screen().findViewById<View>(R.id.playlist_loader).visibility)

        host.writeData("playlists/main.json", playlist("Nova Sky - First light"))
        host.writeData("schedule.json", programs("Morning Mix", "Night Shift"))
        // The fresh data is only seen at the next poll: at 29 seconds the old song is still shown,
        // and at 30 the playlist poll has fired.
        host.tick(29)
        assertEquals(songs.first(), nowPlaying())
        host.tick(1)
        assertEquals("Nova Sky - First light", nowPlaying())
        // The schedule polls on a longer period: at 39 seconds in total the old program stays, and
        // at 40 the new one shows.
        host.tick(9)
        assertEquals("Drive Time", text(R.id.program_name))
        host.tick(1)
        assertEquals("Night Shift", text(R.id.program_name))
    }

    @Test
    fun playAndStopDriveThePlayer() {
        val play = screen().findViewById<CheckableImageView>(R.id.btn_play)
        play.performClick()
        // The cast fails the test if the last command is not a playback request.
        val request = host.commands.last() as NewPlaybackRequestCommand
        assertEquals(Station.KissOne, request.playback.station)
        assertEquals(nowPlaying(), request.playback.song.artist + " - " + request.playback.song.name)
        assertTrue(play.isChecked)

        // Moves main-looper time on, so the stop click is not sent in the same instant as the play
        // request.
        host.idleFor(150)
        play.performClick()
        assertEquals(PlayerCommand.Command.STOP, host.commands.last().command)

        // The button and the spinner follow the player's state.
        host.playerController().publishPlayback(Playback().apply { station = Station.KissOne; state = PlayerState.BUFFERING })
        // Gives the published state time to reach the button and the spinner before they are read.
        host.idleFor(600)
        assertTrue(play.isChecked)
        assertEquals(View.VISIBLE, screen().findViewById<View>(R.id.pb_buffering).visibility)
        host.playerController().publishPlayback(Playback().apply { station = Station.KissOne; state = PlayerState.IDLE })
        host.idleFor(600)
        assertFalse(play.isChecked)
        assertEquals(View.GONE, screen().findViewById<View>(R.id.pb_buffering).visibility)
    }

    @Test
    fun tappingASongCopiesItWithOneEvent() {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A lambda, so each call reads Robolectric's captured log for that tag afresh and keeps
        // only the copy events.
        val events = { ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }.filter { it.startsWith("kiss_one_copy_song_name") } }

        historyRows().first().performClick()
        assertEquals(historyTexts().first(), clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(activity.getString(R.string.kiss_one_song_copied_to_clipboard), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("kiss_one_copy_song_name {param_type=history}"), events())

        screen().findViewById<View>(R.id.now_playing).performClick()
        assertEquals(nowPlaying(), clipboard.primaryClip!!.getItemAt(0).text)
        // drop(1) skips the history tap's event, so single() proves the now-playing tap added
        // exactly one more.
        assertEquals("kiss_one_copy_song_name {param_type=current}", events().drop(1).single())
    }

    @Test
    fun webCamPlaysTheVideoAndCloseOrBackReturnStopped() {
        screen().findViewById<View>(R.id.btn_web_cam).performClick()
        // The intent MainActivity started; it is reused below to build the video activity with the
        // same extras.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(KissOneVideoActivity::class.java.name, started.component!!.className)

        // The host's part: Robolectric hands the activity the service's binder when it binds.
        val service = Device.bindPlayer().get()

        // The same leave sequence runs twice, once closing with the close button and once with
        // back, each time on a fresh video activity.
        for (close in listOf<(KissOneVideoActivity) -> Unit>({ it.findViewById<View>(R.id.btn_close).performClick() }, { it.onBackPressed() })) {
            main.pause()
            val videoScreen = Robolectric.buildActivity(KissOneVideoActivity::class.java, started).setup()
            val video = videoScreen.get()
            host.idleFor(100)
            // The video view holds the service's own player, the same instance reached through the
            // binder above.
            assertSame(service.playerManager.player, video.findViewById<PlayerView>(R.id.video_view).player)
            assertEquals(Station.KissOneVideo, (host.commands.last() as NewPlaybackRequestCommand).playback.station)

            close(video)
            assertTrue(video.isFinishing)
            assertEquals(PlayerCommand.Command.STOP, host.commands.last().command)
            // The !! fails the test if nothing has been published yet.
            val playback = host.playerController().playbackSubject.value!!
            assertEquals(Station.KissOne, playback.station)
            assertEquals(PlayerState.IDLE, playback.state)
            // Leaving, the video screen pauses, the on-air screen resumes, then the video screen stops.
            videoScreen.pause()
            main.resume()
            videoScreen.stop()
            // tick(0) runs work due at the current clock time without moving the poll clock, so
            // the next pass starts from a settled screen.
            host.tick(0)
        }
        // The on-air screen goes on polling.
        host.writeData("playlists/main.json", playlist("Nova Sky - First light"))
        // Thirty seconds is the playlist poll period seen in the first test.
        host.tick(30)
        assertEquals("Nova Sky - First light", nowPlaying())
    }
}
