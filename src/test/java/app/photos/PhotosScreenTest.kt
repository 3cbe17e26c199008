/*
 * Robolectric tests of the photo albums screen. Each test seeds photos.json through a MediaHost
 * with album objects built by album(), opens MainActivity on the KISS_PHOTOS item, and checks
 * several things: the grid, the album pager, like and share, and the rows written to the
 * photo_albums and statistics tables. The init block writes two albums before each test body.
 * Tests that need other data write the file again, either before launching or before a pull to
 * refresh. Most checks poll through host.waitFor because the data reaches the screen
 * asynchronously, and tearDown stops the host after every test.
 */
package app.photos

import android.content.Intent
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import app.navigation.NavigationViewModel
import app.news.MediaHost
import com.brasania.kissfm.R
import com.brasania.kissfm.ui.widget.CheckableImageView
import com.github.chrisbanes.photoview.PhotoView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class PhotosScreenTest {

    /**
     * JUnit builds a new instance for each test, so each test has its own host, and tearDown stops
     * it.
     */
    private val host = MediaHost()

    /**
     * Builds one album as a JSON object. The photos array holds one path per photo,
     * /files/p<id>-<n>.jpg with n from 1 to photos, so album(2, ...) lists p2-1, p2-2 and p2-3 and
     * photo_count matches that length. Views start at 5 and likes at 1, the values the later tests
     * count up from.
     */
    private fun album(id: Int, name: String, date: String, photos: Int = 3) =
        """{"external_id": $id, "name": "$name", "date": "$date", "link": "https://photos.example/$id",
           "thumb_url": "", "thumb_color": "#884422", "photo_count": $photos, "views": 5, "likes": 1,
           "photos": [${(1..photos).joinToString { "\"/files/p$id-$it.jpg\"" }}]}"""

    /**
     * Joins the album objects with commas inside one JSON array and hands it to the host as
     * photos.json.
     */
    private fun albums(vararg items: String) = host.write("photos.json", "[" + items.joinToString() + "]")

    /**
     * Album 2 is dated later than album 1, which the grid order and the row-0 clicks below rely
     * on.
     */
    init {
        albums(album(1, "Spring party", "2025-01-10"), album(2, "Summer stage", "2025-03-05"))
    }

    @After
    fun tearDown() = host.stop()

    /**
     * Used beside host.errors as a second sign that a failure was reached and handled by the
     * details view model.
     */
    private fun logged(text: String) = ShadowLog.getLogsForTag("kiss/DetailsViewModel").any { it.msg.startsWith(text) }

    private fun list(activity: android.app.Activity) = activity.findViewById<RecyclerView>(R.id.list)

    /**
     * Waits for exactly two laid-out cells, the two albums from init. Tests that seed a different
     * count launch directly instead.
     */
    private fun openGrid() = host.launch(NavigationViewModel.KISS_PHOTOS).get().also { a ->
        host.waitFor("album cells") { list(a)?.childCount == 2 }
    }

    @Test
    fun gridShowsAlbumsNewestFirst() {
        val activity = openGrid()
        // Summer stage (2025-03-05) comes first although it was written second, and labels take
        // the form [dd.MM.yyyy] name.
        assertEquals(listOf("[05.03.2025] Summer stage", "[10.01.2025] Spring party"), host.texts(list(activity), R.id.label))
        // Each count cell shows photo_count, 3 for both albums.
        assertEquals(listOf("3", "3"), host.texts(list(activity), R.id.count))
    }

    @Test
    fun refreshShowsARenamedAlbum() {
        val activity = openGrid()
        // Only album 2's name changes, so the grid can only show it after fetching again.
        albums(album(1, "Spring party", "2025-01-10"), album(2, "Summer stage, day two", "2025-03-05"))
        host.pullToRefresh(activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer))
        host.waitFor("the new name") { host.texts(list(activity), R.id.label).firstOrNull() == "[05.03.2025] Summer stage, day two" }
    }

    @Test
    fun cellsOfAPageNotLoadedYetShowNoEarlierAlbum() {
        // Two hundred one-photo albums dated 2024-01-02 up to 2024-07-19, so album 200 is the
        // newest and album 1 the oldest.
        albums(*(1..200).map { album(it, "Album $it", LocalDate.of(2024, 1, 1).plusDays(it.toLong()).toString(), 1) }.toTypedArray())
        val activity = host.launch(NavigationViewModel.KISS_PHOTOS).get()
        // An itemCount of 200 means the adapter knows every position, including those whose page
        // has not loaded.
        host.waitFor("the album grid") { list(activity)?.adapter?.itemCount == 200 }
        // The first load holds the newest 150 albums. Cells shown at 100 and scrolled away are
        // recycled for the end of the grid, whose page loads only on a later turn of the looper.
        val list = list(activity)
        host.scrollThrough(list, 100, 199)
        // No row may be shown at all right after the scroll: until the last page arrives, the
        // cells at the end stay hidden rather than showing the album they held before.
        assertEquals(emptyList<String>(), host.rows(list).filter { it.isShown }.map { it.findViewById<TextView>(R.id.label).text.toString() })
        // Once that page lands, every row is shown and the last label ends with Album 1, the
        // oldest album by date.
        host.waitFor("the last page") { host.rows(list).all { it.isShown } && host.texts(list, R.id.label).last().endsWith("Album 1") }
    }

    @Test
    fun albumPagerCountsViewLikesAndShares() {
        val activity = openGrid()
        // Row 0 is Summer stage, external_id 2, and its three photos give the title 1 of 3.
        host.rows(list(activity))[0].performClick()
        val toolbar = { activity.findViewById<Toolbar>(R.id.toolbar) }
        host.waitFor("the pager title") { toolbar().title == "1 of 3" }
        // Moving the pager to index 1 must change the title to 2 of 3.
        activity.findViewById<ViewPager2>(R.id.list).currentItem = 1
        host.waitFor("the second page") { toolbar().title == "2 of 3" }
        // Opening the album counts one view: views goes from 5 to 6, and exactly one VIEW row is
        // stored for source PHOTO.
        host.waitFor("the view count") { host.column("SELECT views FROM photo_albums WHERE external_id = 2") == 6 }
        assertEquals(1, host.column("SELECT count FROM statistics WHERE external_id = 2 AND source = 'PHOTO' AND type = 'VIEW'"))

        // A like checks the button, raises likes from 1 to 2 and is followed by one LIKE statistic
        // for album 2.
        activity.findViewById<CheckableImageView>(R.id.btn_like).performClick()
        host.waitFor("the like") { activity.findViewById<CheckableImageView>(R.id.btn_like).isChecked }
        assertEquals(2, host.column("SELECT likes FROM photo_albums WHERE external_id = 2"))
        host.waitFor("the LIKE statistic") { host.column("SELECT count FROM statistics WHERE external_id = 2 AND type = 'LIKE'") == 1 }

        // The chooser's wrapped intent must carry the album's name in EXTRA_TEXT.
        toolbar().menu.performIdentifierAction(R.id.action_share, 0)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Summer stage"))
    }

    @Test
    fun zoomingBackOutLetsThePagerSwipeAgain() {
        val activity = openGrid()
        host.rows(list(activity))[0].performClick()
        host.waitFor("the pager title") { activity.findViewById<Toolbar>(R.id.toolbar).title == "1 of 3" }
        val photo = activity.findViewById<PhotoView>(R.id.photo)
        photo.setImageDrawable(ColorDrawable(Color.GRAY))
        // Zoomed in and back out, the zoom holds 1f give or take a float's rounding.
        (PhotoView::class.java.getDeclaredField("zoomMatrix").apply { isAccessible = true }.get(photo) as Matrix)
                .setScale(1.0000001f, 1.0000001f)
        // Reflection sets the private zoom matrix to a scale just above 1f and then applies it, as
        // a zoom back out that lands a rounding step off 1f would.
        PhotoView::class.java.getDeclaredMethod("applyMatrix").apply { isAccessible = true }.invoke(photo)
        host.idle()
        // Swiping must be enabled again, so the zoomed-out check has to accept 1.0000001f and not
        // only exactly 1f.
        assertTrue(activity.findViewById<ViewPager2>(R.id.list).isUserInputEnabled)
    }

    @Test
    fun albumOpensWhenCountingTheViewFails() {
        val activity = openGrid()
        // From here, updates of the views column fail, so the click below counts a view that
        // cannot be written.
        host.failUpdatesOf("photo_albums", "views")
        host.rows(list(activity))[0].performClick()
        // The failure shows up either as an error the host caught or as the view model's log line.
        host.waitFor("the failed update") { host.errors.isNotEmpty() || logged("Error counting album view") }
        // The failure must stay handled, with no error reaching the host.
        assertEquals(emptyList<Throwable>(), host.errors)
        host.waitFor("the pager title") { activity.findViewById<Toolbar>(R.id.toolbar).title == "1 of 3" }
        // The album still opens, and views stays at the 5 from album().
        assertEquals(5, host.column("SELECT views FROM photo_albums WHERE external_id = 2"))
    }

    @Test
    fun failedLikeLeavesTheAlbumUnliked() {
        val activity = openGrid()
        host.rows(list(activity))[0].performClick()
        // The view count is written before updates of is_liked are made to fail.
        host.waitFor("the view count") { host.column("SELECT views FROM photo_albums WHERE external_id = 2") == 6 }
        host.failUpdatesOf("photo_albums", "is_liked")
        val like = activity.findViewById<CheckableImageView>(R.id.btn_like)
        like.performClick()
        host.waitFor("the failed like") { host.errors.isNotEmpty() || logged("Error sending album like") }
        assertEquals(emptyList<Throwable>(), host.errors)
        // Extra idle lets any late UI update run before the checks: the button stays unchecked and
        // likes stays at 1.
        host.idle()
        assertFalse(like.isChecked)
        assertEquals(1, host.column("SELECT likes FROM photo_albums WHERE external_id = 2"))
    }

    @Test
    fun refreshFlagsOnlyNewAlbumsAndPrunesFromTheStartDay() {
        val activity = openGrid()
        // The first load's verification must store its time before the first refresh: one still in
        // flight lets that refresh's verification pass the 24-hour gate too, and its late write
        // would hold the last one back for a day.
        host.waitFor("the first verification") { host.prefs().getLong("KEY_PHOTOS_VERIFIED_AT", 0L) > 0 }
        // The first load marks nothing new; an album that arrives later is new.
        assertEquals(0, host.column("SELECT count(*) FROM photo_albums WHERE is_new = 1"))
        // Album 3 arrives after the first load, so after the refresh it alone has is_new = 1 and
        // album 1 keeps 0.
        albums(album(1, "Spring party", "2025-01-10"), album(2, "Summer stage", "2025-03-05"), album(3, "Autumn", "2025-04-01"))
        host.pullToRefresh(activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer))
        host.waitFor("the new album") { list(activity).childCount == 3 }
        assertEquals(1, host.column("SELECT is_new FROM photo_albums WHERE external_id = 3"))
        assertEquals(0, host.column("SELECT is_new FROM photo_albums WHERE external_id = 1"))

        // The server drops the oldest album; the next verification removes it although its date is
        // the start day of the verified range.
        host.prefs().edit().putLong("KEY_PHOTOS_VERIFIED_AT", 0L).commit()
        // The verified time was reset to 0 above, opening the 24-hour gate again, and album 1,
        // dated 2025-01-10, is left out of the server's data.
        albums(album(2, "Summer stage", "2025-03-05"), album(3, "Autumn", "2025-04-01"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        host.pullToRefresh(activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer))
        // Album 1's row must be deleted although its date is the first day of the verified range,
        // so pruning must include that day.
        host.waitFor("the pruned album") { host.column("SELECT count(*) FROM photo_albums WHERE external_id = 1") == 0 }
    }
}
