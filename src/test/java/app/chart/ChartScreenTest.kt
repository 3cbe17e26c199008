package app.chart

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import app.navigation.NavigationViewModel
import app.network.RequestStatus
import app.repository.ChartRepository
import app.repository.PlayerController
import app.repository.SettingsStore
import com.brasania.kissfm.MainActivity
import com.brasania.kissfm.R
import com.brasania.kissfm.db.AppDatabase
import com.brasania.kissfm.models.Chart
import com.brasania.kissfm.models.NewPlaybackRequestCommand
import com.brasania.kissfm.models.Station
import com.google.android.material.tabs.TabLayout
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import stubs.server.StandInApiServer

@RunWith(RobolectricTestRunner::class)
class ChartScreenTest {

    private lateinit var server: StandInApiServer
    /**
     * Errors that reach RxJava's global handler rather than a subscriber; tests that assert this
     * list is empty prove that every failure was handled downstream.
     */
    private val errors = mutableListOf<Throwable>()

    @Before
    fun setUp() {
        // Must come before any launch: startServer writes the server's base URL into app_settings
        // for the app to use.
        server = ScreenHost.startServer()
        RxJavaPlugins.setErrorHandler { errors.add(it) }
    }

    @After
    fun tearDown() {
        server.stop()
        // Restores RxJava's default handling so that this test's list catches nothing from the
        // next test.
        RxJavaPlugins.setErrorHandler(null)
    }

    private fun page(activity: MainActivity, position: Int): ChartPageFragment {
        // single() fails the test when the activity holds no ChartFragment or holds more than one.
        val chart = activity.supportFragmentManager.fragments.filterIsInstance<ChartFragment>().single()
        // ViewPager2's FragmentStateAdapter tags each page fragment with f followed by its item
        // id, which by default is the position; the cast fails if that page was never created.
        return chart.childFragmentManager.findFragmentByTag("f$position") as ChartPageFragment
    }

    private fun list(page: ChartPageFragment) = page.requireView().findViewById<RecyclerView>(R.id.list)

    /** Artists of a data file in chart order, as the rows show them. */
    private fun artists(file: String) = ScreenHost.readData(file).let { a ->
        (0 until a.length()).map { a.getJSONObject(it) }.sortedBy { it.getInt("position") }.map { it.getString("author") }
    }

    /**
     * Opens the chart screen on its first tab and waits until there is one row view per entry in
     * tendance.json. This relies on the tall screen that launch sets, so later row checks see the
     * whole list.
     */
    private fun showTop10(): Pair<MainActivity, ChartPageFragment> {
        val activity = ScreenHost.launch(NavigationViewModel.KISS_CHART).get()
        val page = page(activity, 0)
        ScreenHost.waitFor("top 10 rows") { list(page).childCount == artists("tendance.json").size }
        return activity to page
    }

    @Test
    fun bothTabsShowTheirSongsInOrder() {
        val (activity, page) = showTop10()
        val tabs = activity.findViewById<TabLayout>(R.id.chart_tabs)
        assertEquals("Top 10", tabs.getTabAt(0)!!.text)
        assertEquals("Top 40", tabs.getTabAt(1)!!.text)
        assertEquals(artists("tendance.json"), ScreenHost.column(list(page), R.id.artist))
        // The position column counts from 1, for example 1, 2, 3 for a file with three entries, in
        // the same order as the artists sorted by position.
        assertEquals((1..artists("tendance.json").size).map { "$it" }, ScreenHost.column(list(page), R.id.position))

        // Jumps to the second tab without animation; idle lets the pager create page f1 before
        // page() looks it up.
        activity.findViewById<ViewPager2>(R.id.chart_pager).setCurrentItem(1, false)
        ScreenHost.idle()
        val top40 = list(page(activity, 1))
        // Waits until every adapter item is bound as a row view, since the second page may be laid
        // out later.
        ScreenHost.waitFor("top 40 rows") { top40.childCount > 0 && ScreenHost.column(top40, R.id.artist).size == top40.adapter!!.itemCount }
        assertEquals(artists("top40.json").take(top40.childCount), ScreenHost.column(top40, R.id.artist))
    }

    @Test
    fun likeShowsReachesServerAndSurvivesRefresh() {
        val (_, page) = showTop10()
        // The first chart in view-model order, which the first row shows.
        val firstId = page.getViewModel<ChartViewModel>().charts.first().id
        ScreenHost.rowsOf(list(page)).first().findViewById<ImageView>(R.id.like).performClick()
        // The server records each like it receives; exactly one like, for this id, must arrive.
        ScreenHost.waitFor("the like at the server") { server.likes() == listOf(firstId) }
        // A liked row disables its like button, so isEnabled being false marks the row as liked.
        ScreenHost.waitFor("the row shown liked") { !ScreenHost.rowsOf(list(page)).first().findViewById<ImageView>(R.id.like).isEnabled }

        val repository = page.getViewModel<ChartViewModel>().repository
        // Calls the refresh listener as a pull would; the like must outlive the list reloaded from
        // the server.
        ScreenHost.pullToRefresh(page.requireView().findViewById(R.id.swipeContainer))
        ScreenHost.waitFor("the refresh") { repository.chartsSubject.value == RequestStatus.SUCCEEDED }
        ScreenHost.idle()
        assertFalse(ScreenHost.rowsOf(list(page)).first().findViewById<ImageView>(R.id.like).isEnabled)
        val db = KoinContextHandler.get().get<AppDatabase>()
        // Room refuses queries on the main thread, so the lookup runs on an io thread and blocks
        // until it has a result.
        val liked = Single.fromCallable { db.chartDao().findLiked(Chart.Type.TOP10) }.subscribeOn(Schedulers.io()).blockingGet()
        assertEquals(listOf(firstId), liked.map { it.id })
        assertTrue(errors.isEmpty())
    }

    @Test
    fun playStartsTheSongThroughThePlayer() {
        val (_, page) = showTop10()
        // test() subscribes before the click, so the command that the click sends is recorded.
        val commands = KoinContextHandler.get().get<PlayerController>().playbackManager.commands.test()
        ScreenHost.rowsOf(list(page))[1].performClick()
        // single() requires the click to send exactly one command, and the cast requires that
        // command to be a NewPlaybackRequestCommand.
        val playback = (commands.values().single() as NewPlaybackRequestCommand).playback
        val charts = page.getViewModel<ChartViewModel>().charts
        assertEquals(Station.KissTop10, playback.station)
        assertEquals(charts[1], playback.song)
        // Row index 1 is the second chart. The playlist holds every chart, with each chart's link
        // as its stream URI.
        assertEquals(1, playback.playlistPosition)
        assertEquals(charts.map { it.link }, playback.playList.map { it.streamUri.toString() })
    }

    @Test
    fun serverErrorLeavesTheStoredListShown() {
        val (_, page) = showTop10()
        val shown = ScreenHost.column(list(page), R.id.artist)
        // With the server stopped, the refresh request fails.
        server.stop()
        val repository = page.getViewModel<ChartViewModel>().repository
        val swipe = page.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        ScreenHost.pullToRefresh(swipe)
        ScreenHost.waitFor("the failure") { repository.chartsSubject.value == RequestStatus.FAILED }
        ScreenHost.idle()
        // The spinner stops after a failure too, and the rows stay those stored before the
        // refresh.
        assertFalse(swipe.isRefreshing)
        assertEquals(shown, ScreenHost.column(list(page), R.id.artist))
    }

    @Test
    fun failedLikeReachesNoUnhandledErrorHandler() {
        val (_, page) = showTop10()
        server.stop()
        ScreenHost.rowsOf(list(page)).first().findViewById<ImageView>(R.id.like).performClick()
        // The row still turns liked even though the server is down.
        ScreenHost.waitFor("the row shown liked") { !ScreenHost.rowsOf(list(page)).first().findViewById<ImageView>(R.id.like).isEnabled }
        // Gives the failing like request time to end; idle then runs whatever it posted to the
        // main thread, so an unhandled error would land in errors.
        Thread.sleep(1000)
        ScreenHost.idle()
        // Passing errors.toString() as the message lists the collected errors if the check fails.
        assertTrue(errors.toString(), errors.isEmpty())
    }

    @Test
    fun recreatedViewsDoNotAddSubscriptions() {
        val controller = ScreenHost.launch(NavigationViewModel.KISS_CHART)
        val viewModel = page(controller.get(), 0).getViewModel<ChartViewModel>()
        // disposables is a composite, and its size counts the subscriptions it holds.
        val count = viewModel.disposables.size()
        controller.recreate()
        ScreenHost.idle()
        // Recreation keeps the same view model, so any subscription added by the new views would
        // raise the count.
        assertTrue(viewModel === page(controller.get(), 0).getViewModel<ChartViewModel>())
        assertEquals(count, viewModel.disposables.size())
    }

    @Test
    fun storedChartsAreFetchedAgainOnlyWhenOlderThanTheCacheDuration() {
        val koin = KoinContextHandler.get()
        val settings = koin.get<SettingsStore>()
        val repository = koin.get<ChartRepository>()
        // An update time of now makes the stored TOP40 charts fresh, so getCharts starts no
        // request and chartsSubject stays null.
        settings.prefs.edit().putLong(SettingsStore.KEY_CHART_TOP40_UPDATED_AT, System.currentTimeMillis()).commit()
        repository.getCharts(Chart.Type.TOP40)
        assertEquals(null, repository.chartsSubject.value)

        settings.prefs.edit().putLong(SettingsStore.KEY_CHART_TOP40_UPDATED_AT,
            System.currentTimeMillis() - ChartRepository.CACHE_DURATION_MS - 1).commit()
        // One millisecond past CACHE_DURATION_MS makes the store stale, so getCharts fetches
        // again; the filter skips empty emissions and waits for the first list that has rows.
        val stored = repository.getCharts(Chart.Type.TOP40).subscribeOn(Schedulers.io()).filter { it.isNotEmpty() }.blockingFirst()
        assertEquals(artists("top40.json"), stored.map { it.artist })
    }
}
