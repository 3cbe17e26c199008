/*
 * Robolectric tests of the posters screen, run with native graphics as the comment above the class
 * explains. Each test gets a MediaHost whose data holds cover.png and a posters.json of three
 * posters dated relative to today: 30 days past, 10 days ahead and 20 days ahead. Tests open
 * MainActivity on the KISS_POSTERS item and check several things: the grid, the empty view, the
 * details screen's view count, like and share, refresh flags, a failed request and the adapter's
 * diff rules. They read results from views and from the posters and statistics tables.
 */
package app.poster

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.navigation.NavigationViewModel
import app.network.RequestStatus
import app.news.MediaHost
import app.poster.details.PosterAdapter
import app.poster.details.PosterDetailsFragment
import app.repository.PosterRepository
import app.repository.SettingsStore
import com.brasania.kissfm.R
import com.brasania.kissfm.models.Poster
import com.brasania.kissfm.ui.widget.CheckableImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.time.LocalDate

// The app's Glide module decodes bitmaps with ImageDecoder, which Robolectric's legacy graphics
// cannot do from the direct buffers Glide hands it; native graphics decodes as a device does.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class PostersScreenTest {

    private val host = MediaHost()

    /**
     * An ISO date offset from today, so each poster stays past or upcoming whenever the tests run.
     */
    private fun day(offset: Long) = LocalDate.now().plusDays(offset).toString()

    /**
     * Both thumb and image point at the copied cover.png; views start at 4 and likes at 1.
     */
    private fun poster(id: Int, title: String, date: String) =
        """{"external_id": $id, "title": "$title", "date": "$date", "description": "About $title",
           "thumb": "/files/cover.png", "image": "/files/cover.png", "views": 4, "likes": 1}"""

    private fun posters(vararg items: String) = host.write("posters.json", "[" + items.joinToString() + "]")

    init {
        // The cover is copied into the host's files folder so the posters' image paths resolve.
        File("stubs/server/data/files/cover.png").copyTo(File(host.dataDir, "files/cover.png"))
        posters(poster(1, "Past night", day(-30)), poster(2, "Club night", day(10)), poster(3, "Open air", day(20)))
    }

    @After
    fun tearDown() = host.stop()

    private fun list(activity: android.app.Activity) = activity.findViewById<RecyclerView>(R.id.list)

    private fun openGrid(rows: Int) = host.launch(NavigationViewModel.KISS_POSTERS).get().also { a ->
        host.waitFor("poster cells") { list(a)?.childCount == rows }
    }

    /**
     * For 2025-03-05 and Club night it builds [05.03.2025] Club night, the cell label form.
     */
    private fun label(date: String, title: String) = "[" + LocalDate.parse(date).let {
        "%02d.%02d.%d".format(it.dayOfMonth, it.monthValue, it.year)
    } + "] " + title

    @Test
    fun gridShowsOnlyUpcomingPosters() {
        // Only the posters 10 and 20 days ahead fill the two cells. Both sides are sorted so their
        // order does not matter, and the empty view stays gone.
        val activity = openGrid(2)
        assertEquals(listOf(label(day(10), "Club night"), label(day(20), "Open air")).sorted(),
                host.texts(list(activity), R.id.label).sorted())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty_view).visibility)
    }

    @Test
    fun emptyViewShowsWithNothingUpcoming() {
        // Only a past poster: it is stored, yet the grid stays empty and the empty view appears.
        posters(poster(1, "Past night", day(-30)))
        val activity = host.launch(NavigationViewModel.KISS_POSTERS).get()
        host.waitFor("the stored poster") { host.column("SELECT count(*) FROM posters") == 1 }
        host.waitFor("the empty view") { activity.findViewById<View>(R.id.empty_view).visibility == View.VISIBLE }
        assertEquals(0, list(activity).childCount)
    }

    @Test
    fun aPosterDatedInAnotherFormIsStoredWithTheOthers() {
        // The third poster's date, next spring, is not ISO, yet all three rows must be stored.
        posters(poster(1, "Past night", day(-30)), poster(2, "Club night", day(10)), poster(5, "Spring ball", "next spring"))
        host.launch(NavigationViewModel.KISS_POSTERS)
        host.waitFor("the stored posters") { host.column("SELECT count(*) FROM posters") == 3 }
    }

    @Test
    fun detailsCountViewLikeAndShareTheImage() {
        val activity = openGrid(2)
        // Picks the Club night cell by its label rather than by position.
        host.rows(list(activity)).first { it.findViewById<TextView>(R.id.label).text.endsWith("Club night") }.performClick()
        host.waitFor("the details") { activity.findViewById<TextView>(R.id.title)?.text == "Club night" }
        // substring(1, 11) cuts the dd.MM.yyyy date out of a bracketed label, which the details
        // date must match.
        assertEquals(label(day(10), "").substring(1, 11), activity.findViewById<TextView>(R.id.date).text)
        // Opening counts one view, raising views from 4 to 5 and adding one VIEW statistic for
        // source POSTER.
        host.waitFor("the view count") { host.column("SELECT views FROM posters WHERE external_id = 2") == 5 }
        host.waitFor("the VIEW statistic") { host.column("SELECT count FROM statistics WHERE external_id = 2 AND source = 'POSTER' AND type = 'VIEW'") == 1 }

        val like = activity.findViewById<CheckableImageView>(R.id.btn_like)
        like.performClick()
        host.waitFor("the like") { like.isChecked && host.column("SELECT likes FROM posters WHERE external_id = 2") == 2 }
        // 200 ms of looper time pass between the like and the unlike.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        like.performClick()
        host.waitFor("the unlike") { !like.isChecked && host.column("SELECT likes FROM posters WHERE external_id = 2") == 1 }

        // Share runs only after the image has loaded, shown by the progress view going GONE.
        host.waitFor("the poster image") { activity.findViewById<View>(R.id.progress).visibility == View.GONE }
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_share, 0)
        host.waitFor("the chooser") { shadowOf(activity).peekNextStartedActivity() != null }
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The stream URI must use the app's file provider authority, and the cached
        // images/image.jpg must start with the JPEG marker bytes FF D8.
        assertEquals(activity.getString(R.string.file_provider_authorities), uri.authority)
        val jpeg = File(activity.cacheDir, "images/image.jpg").readBytes()
        assertTrue(jpeg[0] == 0xFF.toByte() && jpeg[1] == 0xD8.toByte())
    }

    @Test
    fun rotatingTheDetailsKeepsOnePosterSubscription() {
        val controller = host.launch(NavigationViewModel.KISS_POSTERS)
        host.waitFor("poster cells") { list(controller.get())?.childCount == 2 }
        host.rows(list(controller.get()))[0].performClick()
        host.waitFor("the details") { controller.get().findViewById<TextView>(R.id.title)?.text?.isNotEmpty() == true }
        // Recreating the activity rebuilds the details fragment. Its view model must still hold
        // exactly one disposable, so the new view does not add a second subscription.
        controller.recreate()
        host.idle()
        val details = controller.get().supportFragmentManager.fragments.filterIsInstance<PosterDetailsFragment>().single()
        assertEquals(1, details.viewModel.disposables.size())
    }

    @Test
    fun refreshKeepsStoredFlagsAndMarksOnlyNewPosters() {
        val activity = openGrid(2)
        // Poster 4 is added; after the pull it alone has is_new = 1, and the other three keep
        // their stored flags.
        posters(poster(1, "Past night", day(-30)), poster(2, "Club night", day(10)), poster(3, "Open air", day(20)),
                poster(4, "Late show", day(30)))
        host.pullToRefresh(activity.findViewById<SwipeRefreshLayout>(R.id.swipe_container))
        host.waitFor("the new poster") { host.column("SELECT count(*) FROM posters") == 4 }
        assertEquals(1, host.column("SELECT count(*) FROM posters WHERE is_new = 1"))
        assertEquals(1, host.column("SELECT is_new FROM posters WHERE external_id = 4"))
    }

    @Test
    fun aFailedRequestEndsAsFailed() {
        // Nothing listens on port 1.
        host.prefs().edit().putString(SettingsStore.KEY_API_BASE_URL, "http://127.0.0.1:1").commit()
        // With the base URL on a port nothing listens on, the repository's request must leave
        // STARTED.
        val repository = RuntimeEnvironment.getApplication().get<PosterRepository>()
        host.waitFor("the request's end") { repository.requestState.value != RequestStatus.STARTED }
        // A further 200 ms confirms the state stays FAILED instead of moving on to another value.
        Thread.sleep(200)
        assertEquals(RequestStatus.FAILED, repository.requestState.value)
    }

    @Test
    fun aChangedPosterIsTheSameItemWithNewContents() {
        // Same externalId but different likes and isLiked: the diff treats the two as one item
        // whose contents changed.
        val before = Poster().apply { externalId = 2; likes = 1 }
        val after = Poster().apply { externalId = 2; likes = 2; isLiked = true }
        assertTrue(PosterAdapter.DIFF_CALLBACK.areItemsTheSame(before, after))
        assertFalse(PosterAdapter.DIFF_CALLBACK.areContentsTheSame(before, after))
    }
}
