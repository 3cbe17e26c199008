package app.podcast.list

import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.podcast.PodcastHost
import app.podcast.details.PodcastDetailsFragment
import com.brasania.kissfm.MainActivity
import com.brasania.kissfm.R
import com.brasania.kissfm.models.Podcast
import com.brasania.kissfm.ui.widget.CheckableImageView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import stubs.server.StandInApiServer
import java.io.File

// A tall screen, so every row of the lists is laid out.
@Config(qualifiers = "w400dp-h1400dp")
@RunWith(RobolectricTestRunner::class)
class PodcastListScreenTest {

    private lateinit var server: StandInApiServer
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * The order every unfiltered state of the list must show.
     */
    private val newestFirst = listOf("Weekend mix, part 2", "Weekend mix, part 1", "Deep hour", "Morning talk")

    @Before
    fun setUp() {
        server = PodcastHost.startServer()
        controller = PodcastHost.launch()
        PodcastHost.waitFor("the podcasts") { names().size == 4 }
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        server.stop()
    }

    private fun view(): View = controller.get().findViewById(R.id.content)
    private fun list(): RecyclerView = view().findViewById(R.id.podcast_list)
    /**
     * Reads only rows that are laid out as children, which the tall screen makes all four.
     */
    private fun names() = PodcastHost.column(list(), R.id.name)
    private fun toolbar(): Toolbar = view().findViewById(R.id.toolbar)

    @Test
    fun showsTheStoredPodcastsNewestFirst() {
        assertEquals(newestFirst, names())
        // Artists line up row by row with newestFirst.
        assertEquals(listOf("DJ North", "DJ North", "Night Owl", "Sam and Lee"), PodcastHost.column(list(), R.id.artist))
    }

    @Test
    fun searchNarrowsTheListAndClearingWidensIt() {
        val search = toolbar().menu.findItem(R.id.action_search).actionView as SearchView
        // Submitting owl leaves only Deep hour, whose artist is Night Owl, so the search matches
        // artists and ignores case.
        search.setQuery("owl", true)
        PodcastHost.waitFor("the search result") { names() == listOf("Deep hour") }
        // Clearing the query without submitting brings back all four.
        search.setQuery("", false)
        PodcastHost.waitFor("the whole list again") { names() == newestFirst }
    }

    @Test
    fun eachFilterShowsItsSubset() {
        PodcastHost.onIo {
            // The database is changed directly: 401 is liked and 403 downloaded. Each filter then
            // shows just its one podcast, and the all filter shows every one again.
            it.updateLiked(true, 1, 401).blockingGet()
            it.updateDownloadState(403, Podcast.State.DOWNLOADED, 0, "/podcasts/403.mp3", 10)
        }
        toolbar().menu.performIdentifierAction(R.id.action_filter_liked, 0)
        PodcastHost.waitFor("the liked podcasts") { names() == listOf("Weekend mix, part 1") }
        toolbar().menu.performIdentifierAction(R.id.action_filter_donloaded, 0)
        PodcastHost.waitFor("the downloaded podcasts") { names() == listOf("Deep hour") }
        toolbar().menu.performIdentifierAction(R.id.action_filter_all, 0)
        PodcastHost.waitFor("all podcasts") { names() == newestFirst }
    }

    @Test
    fun aRowIsRedrawnWhenItsPodcastIsLiked() {
        // A like written straight to the database, not through the UI, must still redraw row 0,
        // Weekend mix, part 2.
        PodcastHost.onIo { it.updateLiked(true, 1, 402).blockingGet() }
        PodcastHost.waitFor("the liked row") {
            val row = list().getChildAt(0)
            row.findViewById<CheckableImageView>(R.id.img_like).isChecked
        }
    }

    @Test
    fun pullToRefreshBringsInANewPodcastMarkedNewAndKeepsLocalState() {
        // Local state that the refresh must keep: 401 liked, and 403 downloaded with download id
        // 7.
        PodcastHost.onIo {
            it.updateLiked(true, 1, 401).blockingGet()
            it.updateDownloadState(403, Podcast.State.DOWNLOADED, 7, "/podcasts/403.mp3", 10)
        }
        val file = File(PodcastHost.dataDir, "podcasts.json")
        val podcasts = JSONArray(file.readText())
        // Appends a copy of the first podcast with a new external id, name, date_ts and link to
        // the server's file.
        podcasts.put(JSONObject(podcasts.getJSONObject(0).toString())
            .put("external_id", 405).put("name", "Fresh show").put("date_ts", 1749945600).put("link", "/files/podcast_405.wav"))
        file.writeText(podcasts.toString())

        val swipe = view().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        // Calls the private refresh listener through reflection, without a swipe gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

        // Fresh show must lead the list, since its date_ts is newer than the rest, and the spinner
        // must have stopped.
        PodcastHost.waitFor("the new podcast") { names().firstOrNull() == "Fresh show" && !swipe.isRefreshing }
        // Its state label reads NEW, while 401's like and 403's state and download id come through
        // the merge unchanged.
        assertEquals("NEW", PodcastHost.column(list(), R.id.state)[0])
        val stored = PodcastHost.onIo { it.getAll() }.associateBy { it.externalId }
        assertTrue(stored.getValue(401).isLiked)
        assertEquals(Podcast.State.DOWNLOADED, stored.getValue(403).state)
        assertEquals(7L, stored.getValue(403).downloadId)
    }

    @Test
    fun tappingARowOpensItsDetails() {
        // Row 1 is Weekend mix, part 1. The details fragment is found by its TAG and must then
        // show that name.
        list().getChildAt(1).performClick()
        PodcastHost.waitFor("the details screen") {
            controller.get().supportFragmentManager.findFragmentByTag(PodcastDetailsFragment.TAG) != null
        }
        PodcastHost.waitFor("the podcast's name") {
            view().findViewById<android.widget.TextView>(R.id.name)?.text?.toString() == "Weekend mix, part 1"
        }
    }
}
