package app.podcast.details

import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.Parcel
import android.net.Uri
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import app.analytics.formatTime
import app.download.KissDownloadManager
import app.navigation.NavigationItem
import app.navigation.NavigationViewModel
import app.podcast.PodcastHost
import app.repository.PlayerController
import com.brasania.kissfm.Device
import com.brasania.kissfm.MainActivity
import com.brasania.kissfm.R
import com.brasania.kissfm.models.NewPlaybackRequestCommand
import com.brasania.kissfm.models.PlayerCommand
import com.brasania.kissfm.models.PlayerState
import com.brasania.kissfm.models.Podcast
import com.brasania.kissfm.player.PlayerService
import com.brasania.kissfm.models.SeekPlaybackCommand
import com.brasania.kissfm.models.Statistics
import com.brasania.kissfm.ui.widget.CheckableImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandInApiServer
import java.io.File
import java.time.Duration
import java.util.Collections

// A tall screen, so every row of the lists is laid out.
@Config(qualifiers = "w400dp-h1400dp", shadows = [Device.TimedAudioTrack::class, Device.SystemDownloads::class])
@RunWith(RobolectricTestRunner::class)
class PodcastDetailsScreenTest {

    private lateinit var server: StandInApiServer
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Filled from the subscription's thread and read from the test thread, hence the synchronized
     * list; it holds every command since setUp.
     */
    private val commands = Collections.synchronizedList(ArrayList<PlayerCommand>())

    @Before
    fun setUp() {
        server = PodcastHost.startServer()
        controller = PodcastHost.launch()
        // Four stored podcasts means the first load has finished before any test opens details.
        PodcastHost.waitFor("the podcasts") { PodcastHost.onIo { it.getCount() } == 4 }
        // Every player command from here on is appended to commands.
        KoinContextHandler.get().get<PlayerController>().playbackManager.commands.subscribe { commands.add(it) }
    }

    @After
    fun tearDown() {
        // The activity goes through pause, stop and destroy before the server stops.
        controller.pause().stop().destroy()
        server.stop()
    }

    /**
     * Reads every podcast on an io thread on each call and picks the one with this external id;
     * first throws NoSuchElementException if none has it.
     */
    private fun stored(id: Int) = PodcastHost.onIo { it.getAll() }.first { it.externalId == id }
    private fun view(): View = controller.get().findViewById(R.id.content)
    private fun text(id: Int) = view().findViewById<TextView>(id).text.toString()
    private fun button(id: Int) = view().findViewById<CheckableImageView>(id)
    /**
     * Gives an empty list while the list or its adapter is missing, so polling can call it before
     * the screen is built.
     */
    private fun suggested() =
        (view().findViewById<RecyclerView>(R.id.list)?.adapter as PodcastAdapter?)?.podcasts.orEmpty().map { it.name }

    /** Opens the details the way the mini player does, with the podcast under "podcast". */
    private fun open(id: Int) {
        controller.get().getViewModel<NavigationViewModel>()
            .selectItem(NavigationItem(R.id.kiss_podcast_details, bundleOf("podcast" to stored(id))))
        // 500 ms of looper time pass before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Done only when the name view shows this podcast's stored name and the suggested list
        // holds all four podcasts.
        PodcastHost.waitFor("the details of $id") {
            view().findViewById<TextView>(R.id.name)?.text?.toString() == stored(id).name &&
                suggested().size == 4
        }
    }

    private fun click(id: Int) {
        // Consecutive clicks are therefore at least 150 ms of looper time apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        view().findViewById<View>(id).performClick()
    }

    /**
     * The download button asks through an AlertDialog both to start a download and to delete one,
     * and this presses its positive button.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun showsThePodcastWithItsSuggestedList() {
        open(403)
        assertEquals("Night Owl", text(R.id.artist))
        assertEquals(stored(403).dateStrLong, text(R.id.date))
        // The suggested list is newest first, and its adapter marks 403 as the selected podcast.
        assertEquals(listOf("Weekend mix, part 2", "Weekend mix, part 1", "Deep hour", "Morning talk"), suggested())
        assertEquals(403, (view().findViewById<RecyclerView>(R.id.list).adapter as PodcastAdapter).selectedId)
    }

    @Test
    fun openingPlaysThePodcastItsProgressMovesAndSeekGoesToIt() {
        // The activity from setUp is closed so the player service can be bound through Device
        // before a new activity opens.
        controller.pause().stop().destroy()
        val service = Device.bindPlayer()
        controller = PodcastHost.launch()
        open(401)
        PodcastHost.waitFor("the playback request") { commands.any { it is NewPlaybackRequestCommand } }
        // Exactly one NewPlaybackRequestCommand is sent, for 401 at playlist position 1. That is
        // its place in the newest-first list: part 2 at 0, then part 1 at 1.
        val request = commands.filterIsInstance<NewPlaybackRequestCommand>().single().playback
        assertEquals(401, request.song.id)
        assertEquals(1, request.playlistPosition)
        // The play is counted once played reaches 201.
        PodcastHost.waitFor("the play counted") { stored(401).played == 201 }

        val seekBar = view().findViewById<SeekBar>(R.id.song_progress_bar)
        val player = service.get().playerManager.player
        // The player's clock is the looper's: it runs in 50 ms steps until the bar shows the time.
        fun playUntil(ms: Int) {
            val end = System.currentTimeMillis() + 60_000
            // Loops until the bar's progress reaches ms, failing once 60 s of wall time pass. Each
            // turn advances the looper 50 ms and sleeps 5 ms so other threads can work.
            while (seekBar.progress < ms) {
                assertTrue("the progress stopped at ${seekBar.progress}", System.currentTimeMillis() < end)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(5)
            }
        }
        playUntil(1000)
        // A duration label of 00:10 means a ten-second track, so the seek to 7 s below stays
        // inside it.
        assertEquals("00:10", text(R.id.song_duration_time))
        assertTrue(player.isPlaying)
        playUntil(3000)
        // The time label must equal formatTime of the bar's own progress, whatever step the loop
        // stopped on.
        assertEquals(formatTime(seekBar.progress.toLong()), text(R.id.song_progress_time))

        // Setting the progress and then calling the fragment's onStopTrackingTouch directly stands
        // for a finished drag. The last recorded command must be a SeekPlaybackCommand for 7000
        // ms, after which the player reaches that position.
        seekBar.progress = 7_000
        (controller.get().supportFragmentManager.fragments.first { it is PodcastDetailsFragment } as PodcastDetailsFragment)
            .onStopTrackingTouch(seekBar)
        assertEquals(7_000L, (commands.last() as SeekPlaybackCommand).progress)
        PodcastHost.waitFor("the seek") { player.currentPosition >= 7_000 }
        // The bound service is destroyed here because tearDown only handles the activity and the
        // server.
        service.destroy()
    }

    @Test
    fun nextAndPrevMoveAlongTheList() {
        open(401)
        // From 401 at position 1, next moves to Deep hour at position 2.
        click(R.id.btn_next)
        PodcastHost.waitFor("the next podcast") { text(R.id.name) == "Deep hour" }
        // Two prevs step back from position 2 to position 0, Weekend mix, part 2.
        click(R.id.btn_prev)
        click(R.id.btn_prev)
        PodcastHost.waitFor("the previous podcast") { text(R.id.name) == "Weekend mix, part 2" }
    }

    @Test
    fun likeTurnsOnAndQueuesAStatisticUnlikeTurnsItOff() {
        open(402)
        click(R.id.btn_like)
        PodcastHost.waitFor("the like") { button(R.id.btn_like).isChecked && stored(402).isLiked }
        // Sums every LIKE row for 402, so one like must add up to a count of exactly 1.
        val likes = PodcastHost.onIo { PodcastHost.database().statisticsDao().getAll().blockingGet() }
            .filter { it.externalId == 402 && it.type == Statistics.Type.LIKE }
        assertEquals(1, likes.sumOf { it.count })
        // A second click unlikes, turning both the button and isLiked off again.
        click(R.id.btn_like)
        PodcastHost.waitFor("the unlike") { !button(R.id.btn_like).isChecked && !stored(402).isLiked }
    }

    @Test
    fun downloadShowsProgressThenDownloadedAndDeleteResetsIt() {
        open(404)
        click(R.id.btn_download)
        confirm()
        PodcastHost.waitFor("the enqueued download") { stored(404).state == Podcast.State.DOWNLOADING }
        // The download id is kept so the system request can be checked after the delete.
        val id = stored(404).downloadId
        // While downloading, the state label shows the percent done.
        PodcastHost.waitFor("the progress label") { text(R.id.state) == "Downloading 50%" }
        PodcastHost.waitFor("the downloaded state") {
            stored(404).state == Podcast.State.DOWNLOADED && button(R.id.btn_download).isChecked
        }
        // The stored path is a URI whose path part names the file. The file must exist, sit
        // directly in the app's Podcasts folder and start with the external id and an underscore.
        val file = File(Uri.parse(stored(404).path).path!!)
        assertTrue(file.exists())
        val folder = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PODCASTS)!!
        assertEquals(folder.canonicalFile, file.canonicalFile.parentFile)
        assertTrue(file.name.startsWith("404_"))

        // Pressing the checked button again and confirming deletes the download. The state returns
        // to NETWORK, the system request is removed and the file is gone.
        click(R.id.btn_download)
        confirm()
        PodcastHost.waitFor("the network state") {
            stored(404).state == Podcast.State.NETWORK && !button(R.id.btn_download).isChecked
        }
        val system = RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        assertNull(shadowOf(system).getRequest(id))
        assertFalse(file.exists())
    }

    @Test
    fun deleteRemovesAFileStoredAsAFileUri() {
        val folder = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PODCASTS)!!
        val file = File(folder, "403_moved.mp3").apply { writeText("audio") }
        PodcastHost.onIo { it.updateDownloadState(403, Podcast.State.DOWNLOADED, 0, "file://" + file.absolutePath, 5) }
        open(403)
        click(R.id.btn_download)
        confirm()
        PodcastHost.waitFor("the network state") { stored(403).state == Podcast.State.NETWORK }
        assertFalse(file.exists())
    }

    @Test
    fun shareOpensTheChooserWithThePodcastsText() {
        open(401)
        view().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_share, 0)
        val chooser = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The chooser's text must hold both the podcast's name and its artist, and the whole text
        // serves as the failure message.
        assertTrue(text, text.contains("Weekend mix, part 1") && text.contains("DJ North"))
    }

    @Test
    fun theParcelKeepsTheDownloadId() {
        val parcel = Parcel.obtain()
        // Writes 401 with downloadId 42 into the parcel, rewinds it and reads it back through
        // CREATOR.
        stored(401).apply { downloadId = 42 }.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        assertEquals(42L, Podcast.CREATOR.createFromParcel(parcel).downloadId)
    }

    @Test
    fun startupResetsAStaleDownloadFollowsALiveOneAndRestoresFilesOfThePodcastsFolder() {
        val app = RuntimeEnvironment.getApplication()
        val folder = app.getExternalFilesDir(Environment.DIRECTORY_PODCASTS)
        val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // A real request in the system download manager, headed for 401_live.mp3 in the podcasts
        // folder.
        val liveId = manager.enqueue(DownloadManager.Request(stored(401).streamUri())
            .setDestinationUri(Uri.fromFile(File(folder, "401_live.mp3"))))
        PodcastHost.onIo {
            // 401 points at that live request; 402 points at an id 100 past it, which this test
            // never enqueued.
            it.updateState(401, Podcast.State.DOWNLOADING, liveId)
            it.updateState(402, Podcast.State.DOWNLOADING, liveId + 100)
        }
        // The only link from 404_restored.mp3 to podcast 404 is the 404_ prefix of its name.
        File(folder, "404_restored.mp3").writeText("audio")

        // Building a new KissDownloadManager must reconcile at start-up: 402 goes back to NETWORK,
        // 401 follows its request to DOWNLOADED and 404 becomes DOWNLOADED from its file.
        KissDownloadManager(app, PodcastHost.database())
        PodcastHost.waitFor("the stale download reset, the live one done and the file restored") {
            stored(402).state == Podcast.State.NETWORK && stored(401).state == Podcast.State.DOWNLOADED &&
                stored(404).state == Podcast.State.DOWNLOADED
        }
    }
}
