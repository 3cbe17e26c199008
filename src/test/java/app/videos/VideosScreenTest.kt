/*
 * Checks the videos grid fed by a videos.json that MediaHost serves. video() builds one JSON item
 * and videos() writes the whole array, so a test can change the data before launching or before a
 * refresh. openGrid launches MainActivity on the video destination and waits for two cells.
 * Clicking a cell is checked against the intent Robolectric records, which depends on whether the
 * YouTube package is installed.
 */
package app.videos

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.navigation.NavigationViewModel
import app.news.MediaHost
import com.brasania.kissfm.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideosScreenTest {

    private val host = MediaHost()

    /**
     * Every item has an empty thumb and 1200 views; only the id, title and date vary.
     */
    private fun video(id: Int, title: String, date: String) =
        """{"external_id": $id, "title": "$title", "date": "$date", "link": "https://videos.example/$id",
           "thumb": "", "thumb_color": "#224488", "views": 1200, "likes": 3, "video_id": "vid$id",
           "video_url": "https://videos.example/watch/$id"}"""

    private fun videos(vararg items: String) = host.write("videos.json", "[" + items.joinToString() + "]")

    init {
        videos(video(1, "First clip", "2025-01-10"), video(2, "Second clip", "2025-03-05"))
    }

    @After
    fun tearDown() = host.stop()

    private fun list(activity: android.app.Activity) = activity.findViewById<RecyclerView>(R.id.list)

    private fun openGrid() = host.launch(NavigationViewModel.KISS_VIDEO).get().also { a ->
        host.waitFor("video cells") { list(a)?.childCount == 2 }
    }

    @Test
    fun gridShowsVideosAndRefreshBringsInANewOne() {
        val activity = openGrid()
        // Newest first. Each label is the date, reordered from year-month-day to day.month.year
        // and put in brackets, followed by the title.
        assertEquals(listOf("[05.03.2025] Second clip", "[10.01.2025] First clip"), host.texts(list(activity), R.id.label))
        // 1200 views are shortened to "1.2K".
        assertEquals(listOf("1.2K", "1.2K"), host.texts(list(activity), R.id.views))
        videos(video(1, "First clip", "2025-01-10"), video(2, "Second clip", "2025-03-05"), video(3, "Third clip", "2025-04-01"))
        host.pullToRefresh(activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer))
        // The first label is awaited because the newest item sorts to the top.
        host.waitFor("the new video") { host.texts(list(activity), R.id.label).firstOrNull() == "[01.04.2025] Third clip" }
        // Only the video that arrived with the refresh is new.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), host.rows(list(activity)).map { it.findViewById<View>(R.id.is_new).visibility })
    }

    @Test
    fun aVideoWithoutADateShowsWithAnEmptyDate() {
        // An empty date still gets its brackets, and the undated item sorts after the dated one.
        videos(video(1, "Clip", ""), video(2, "Second clip", "2025-03-05"))
        val activity = openGrid()
        assertEquals(listOf("[05.03.2025] Second clip", "[] Clip"), host.texts(list(activity), R.id.label))
    }

    @Test
    fun withoutYouTubeTheSnackbarOffersTheStore() {
        val activity = openGrid()
        // Robolectric's package manager lists no YouTube package unless a test installs one, so
        // this click takes the snackbar path.
        host.rows(list(activity))[0].performClick()
        host.idle()
        val snackbarText = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(activity.getString(R.string.videos_install_youtube_message), snackbarText.text)
        activity.findViewById<Button>(com.google.android.material.R.id.snackbar_action).performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store link names the YouTube package.
        assertEquals("market://details?id=com.google.android.youtube", store.dataString)
    }

    @Test
    fun withYouTubeTheVideoGoesToItsPlayer() {
        // Registering the package makes the app see YouTube as installed.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
                .installPackage(PackageInfo().apply { packageName = "com.google.android.youtube" })
        val activity = openGrid()
        // Row 1 is the older video, id 1, so its video_id is vid1.
        host.rows(list(activity))[1].performClick()
        val player = shadowOf(activity).nextStartedActivity
        assertEquals("com.google.android.youtube", player.`package`)
        assertEquals("vid1", player.getStringExtra("video_id"))
        assertTrue(player.getBooleanExtra("autoplay", false))
    }
}
