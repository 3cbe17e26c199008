/*
 * Tests the news list and article screens end to end: a MediaHost serves JSON news items from a
 * local server, opens MainActivity on the news item and reads results from the views, the logs and
 * the database. The list must sort by date with the newest first, load its items page by page and
 * pick up new or renamed items on pull-to-refresh. The article screen must count a view, toggle a
 * like, queue statistics and offer a share. Two tests add database triggers to make updates fail,
 * and check that the errors are handled rather than passed to RxJava's global handler.
 */
package app.news

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.navigation.NavigationViewModel
import app.news.details.NewsDetailsFragment
import com.brasania.kissfm.R
import com.brasania.kissfm.ui.widget.CheckableImageView
import com.brasania.kissfm.ui.widget.NestedWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class NewsScreenTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own host and server.
     */
    private val host = MediaHost()

    /**
     * Each item starts with views 10 and likes 2, which the view and like checks count up from.
     */
    private fun news(id: Int, title: String, date: String) =
        """{"external_id": $id, "title": "$title", "date": "$date", "content": "<p>Body of $title</p>",
           "link": "https://news.example/$id", "thumb": "", "image": "", "thumb_color": "#3366CC",
           "type": "news", "views": 10, "likes": 2}"""

    /**
     * The three items are written out of date order, so the order on screen comes from sorting.
     */
    init {
        host.write("news.json", "[" + listOf(news(1, "Older", "2025-01-10"), news(2, "Newest", "2025-03-05"),
                news(3, "Middle", "2025-02-01")).joinToString() + "]")
    }

    @After
    fun tearDown() = host.stop()

    /**
     * True once NewsDetailsFragment has logged a message that starts with the given text.
     */
    private fun logged(text: String) = ShadowLog.getLogsForTag(NewsDetailsFragment.TAG).any { it.msg.startsWith(text) }

    private fun list(activity: android.app.Activity) = activity.findViewById<RecyclerView>(R.id.list)

    /**
     * The list is ready once exactly the three stored items are shown as rows.
     */
    private fun openList() = host.launch(NavigationViewModel.KISS_NEWS).also { c ->
        host.waitFor("news rows") { list(c.get())?.childCount == 3 }
    }

    @Test
    fun listShowsNewsNewestFirst() {
        val activity = openList().get()
        assertEquals(listOf("Newest", "Middle", "Older"), host.texts(list(activity), R.id.title))
        // The ISO dates appear as day.month.year: 2025-03-05 becomes 05.03.2025.
        assertEquals(listOf("05.03.2025", "01.02.2025", "10.01.2025"), host.texts(list(activity), R.id.date))
        assertEquals("News", activity.findViewById<Toolbar>(R.id.toolbar).title)
    }

    @Test
    fun rowsOfAPageNotLoadedYetShowNoEarlierNews() {
        // Item n is dated 2024-01-01 plus n days, so News 200 (2024-07-19) is the newest and News
        // 1 (2024-01-02) the oldest, which ends up last.
        host.write("news.json", "[" + (1..200).joinToString { news(it, "News $it", LocalDate.of(2024, 1, 1).plusDays(it.toLong()).toString()) } + "]")
        val activity = host.launch(NavigationViewModel.KISS_NEWS).get()
        // The adapter reports all 200 items before every page has loaded.
        host.waitFor("the news list") { list(activity)?.adapter?.itemCount == 200 }
        // The first load holds the newest 150 items. Rows shown at 100 and scrolled away are
        // recycled for the end of the list, whose page loads only on a later turn of the looper.
        val list = list(activity)
        host.scrollThrough(list, 100, 199)
        // After the jump to position 199, no shown row may carry a title yet, because the rows
        // reused from position 100 are hidden until their page arrives.
        assertEquals(emptyList<String>(), host.rows(list).filter { it.isShown }.map { it.findViewById<TextView>(R.id.title).text.toString() })
        // Once the last page loads, every row is shown and the list ends with the oldest item.
        host.waitFor("the last page") { host.rows(list).all { it.isShown } && host.texts(list, R.id.title).last() == "News 1" }
    }

    @Test
    fun pullToRefreshBringsInNewItemAfterLeavingTheScreenOnce() {
        val controller = openList()
        // Leaving the screen clears its view model; the next visit must still refresh.
        controller.get().supportFragmentManager.beginTransaction()
                .replace(R.id.content, androidx.fragment.app.Fragment()).commitNow()
        // Runs the teardown of the replaced screen before the screen is opened again.
        host.idle()
        val activity = host.launch(NavigationViewModel.KISS_NEWS).get()
        host.waitFor("news rows") { list(activity)?.childCount == 3 }
        // Item 4, dated 2025-04-01, is newer than the rest and should lead the list after the
        // refresh.
        host.write("news.json", "[" + listOf(news(1, "Older", "2025-01-10"), news(2, "Newest", "2025-03-05"),
                news(3, "Middle", "2025-02-01"), news(4, "Fresh", "2025-04-01")).joinToString() + "]")
        host.pullToRefresh(activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer))
        host.waitFor("the new item") { host.texts(list(activity), R.id.title).firstOrNull() == "Fresh" }
        // Only the item that arrived in the refresh is flagged new; items already stored keep
        // is_new = 0.
        assertEquals(1, host.column("SELECT is_new FROM news WHERE external_id = 4"))
        assertEquals(0, host.column("SELECT is_new FROM news WHERE external_id = 1"))
        host.waitFor("the spinner to stop") { !activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing }
    }

    @Test
    fun pullToRefreshShowsARenamedItem() {
        val activity = openList().get()
        // Keeps id 2 and changes only its title; the replace depends on the exact text that news()
        // produces.
        val renamed = news(2, "Newest", "2025-03-05").replace("\"title\": \"Newest\"", "\"title\": \"Newest, updated\"")
        host.write("news.json", "[" + listOf(news(1, "Older", "2025-01-10"), renamed, news(3, "Middle", "2025-02-01")).joinToString() + "]")
        host.pullToRefresh(activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer))
        host.waitFor("the new title") { host.texts(list(activity), R.id.title).firstOrNull() == "Newest, updated" }
    }

    @Test
    fun detailsShowArticleCountViewAndLikes() {
        val activity = openList().get()
        // Row 0 is Newest, id 2.
        host.rows(list(activity))[0].performClick()
        host.waitFor("the article") {
            activity.supportFragmentManager.findFragmentByTag(NewsDetailsFragment.TAG)?.view?.findViewById<TextView>(R.id.date)?.text == "05.03.2025"
        }
        // While the article is open, the toolbar title shows the article's date.
        assertEquals("05.03.2025", activity.findViewById<Toolbar>(R.id.toolbar).title)
        val details = activity.supportFragmentManager.findFragmentByTag(NewsDetailsFragment.TAG)!!.requireView()
        val page = shadowOf(details.findViewById<NestedWebView>(R.id.content)).lastLoadData
        // The WebView data is Base64-encoded, so it is decoded before the text is checked.
        val html = String(android.util.Base64.decode(page.data, android.util.Base64.DEFAULT))
        assertTrue(html.contains("Newest") && html.contains("<p>Body of Newest</p>"))
        // Opening the article raises views from 10 to 11 and queues a single VIEW statistic.
        host.waitFor("the view count") { host.column("SELECT views FROM news WHERE external_id = 2") == 11 }
        host.waitFor("the VIEW statistic") { host.column("SELECT count FROM statistics WHERE external_id = 2 AND type = 'VIEW'") == 1 }

        val like = activity.findViewById<CheckableImageView>(R.id.btn_like)
        like.performClick()
        // The like raises likes from 2 to 3 and queues a single LIKE statistic.
        host.waitFor("the like") { like.isChecked && host.column("SELECT likes FROM news WHERE external_id = 2") == 3 }
        host.waitFor("the LIKE statistic") { host.column("SELECT count FROM statistics WHERE external_id = 2 AND type = 'LIKE'") == 1 }
        // As after an upload, the queue is empty again before the unlike.
        host.background { host.database().openHelper.writableDatabase.execSQL("DELETE FROM statistics") }
        // Lets delayed main-thread work from the like run before the second click.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        like.performClick()
        host.waitFor("the unlike") { !like.isChecked && host.column("SELECT likes FROM news WHERE external_id = 2") == 2 }
        // column() returns -1 when no row matches, so the unlike leaves no LIKE row in the queue
        // that was emptied.
        host.waitFor("the unlike statistic") { host.column("SELECT count FROM statistics WHERE external_id = 2 AND type = 'LIKE'") == -1 }

    }

    @Test
    fun detailsSurviveWhenMarkingViewedFails() {
        val activity = openList().get()
        // The trigger makes the view-count update fail when the article opens.
        host.failUpdatesOf("news", "views")
        host.rows(list(activity))[0].performClick()
        // Waits for either outcome, so the next assert can tell a handled error from one passed to
        // RxJava's global handler.
        host.waitFor("the failed update") { host.errors.isNotEmpty() || logged("Error marking news viewed") }
        assertEquals(emptyList<Throwable>(), host.errors)
        host.waitFor("the article") { activity.findViewById<TextView>(R.id.date)?.text == "05.03.2025" }
        // The view count stays at 10, yet the article still opens.
        assertEquals(10, host.column("SELECT views FROM news WHERE external_id = 2"))
    }

    @Test
    fun failedLikeLeavesTheNewsUnliked() {
        val activity = openList().get()
        host.rows(list(activity))[0].performClick()
        host.waitFor("the view count") { host.column("SELECT views FROM news WHERE external_id = 2") == 11 }
        // The trigger is added only after the view has been counted, so only the like update
        // fails.
        host.failUpdatesOf("news", "is_liked")
        val like = activity.findViewById<CheckableImageView>(R.id.btn_like)
        like.performClick()
        host.waitFor("the failed like") { host.errors.isNotEmpty() || logged("Error sending news like") }
        assertEquals(emptyList<Throwable>(), host.errors)
        host.idle()
        // After the like fails, the button is unchecked and the like count stays at 2.
        assertFalse(like.isChecked)
        assertEquals(2, host.column("SELECT likes FROM news WHERE external_id = 2"))
    }

    @Test
    fun shareOffersTheNewsText() {
        val activity = openList().get()
        // Row 1 is Middle, dated 2025-02-01.
        host.rows(list(activity))[1].performClick()
        host.waitFor("the article") { activity.findViewById<TextView>(R.id.date)?.text == "01.02.2025" }
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        toolbar.menu.performIdentifierAction(R.id.action_share, 0)
        // Sharing starts a chooser that wraps a plain-text ACTION_SEND intent carrying the article
        // title.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Middle"))
        assertFalse(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Interesting news"))
    }
}
