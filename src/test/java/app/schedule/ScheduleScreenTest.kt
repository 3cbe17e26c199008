/*
 * Checks the schedule screen against the schedule.json that the local server serves. Tests launch
 * MainActivity on the schedule destination, find each day's page fragment by its ViewPager2 tag,
 * and wait until that page's list holds as many rows as the file lists for the day. programmes()
 * rebuilds the expected rows from the same file, so the assertions follow whatever the file holds.
 * The refresh test rewrites the file while the screen is open and pulls to refresh to see the
 * change.
 */
package app.schedule

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.chart.ScreenHost
import app.navigation.NavigationViewModel
import com.brasania.kissfm.MainActivity
import com.brasania.kissfm.R
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StandInApiServer
import java.io.File
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ScheduleScreenTest {

    private lateinit var server: StandInApiServer

    @Before
    fun setUp() {
        server = ScreenHost.startServer()
    }

    @After
    fun tearDown() = server.stop()

    private fun list(activity: MainActivity, position: Int): RecyclerView {
        // single fails if the activity holds no ScheduleFragment or holds more than one.
        val schedule = activity.supportFragmentManager.fragments.filterIsInstance<ScheduleFragment>().single()
        // FragmentStateAdapter tags each page fragment "f" plus its item id, which by default
        // equals the position.
        return schedule.childFragmentManager.findFragmentByTag("f$position")!!.requireView().findViewById(R.id.list)
    }

    /** The data file's programmes of a day in time order, as "start - next start" ranges and titles. */
    private fun programmes(day: String): List<Pair<String, String>> {
        val all = ScreenHost.readData("schedule.json")
        // Times are compared as strings, which gives time order only for zero-padded HH:mm values.
        val ofDay = (0 until all.length()).map { all.getJSONObject(it) }.filter { it.getString("day") == day }.sortedBy { it.getString("time") }
        // Each programme ends where the next one starts, and the last runs to 00:00. For times
        // 06:00 and 10:00 the rows are "06:00 - 10:00" and "10:00 - 00:00".
        return ofDay.mapIndexed { i, p -> "${p.getString("time")} - ${if (i + 1 < ofDay.size) ofDay[i + 1].getString("time") else "00:00"}" to p.getString("title") }
    }

    /**
     * Pairs each row's time text with its title text, in the order ScreenHost.column returns them.
     */
    private fun shown(list: RecyclerView) = ScreenHost.column(list, R.id.time).zip(ScreenHost.column(list, R.id.title))

    /**
     * Locale.US gives English lowercase names such as "monday" whatever the device's locale, so
     * they match the day field in the file.
     */
    private fun dayName(calendar: Calendar) = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US)!!.lowercase(Locale.US)

    @Test
    fun todayOpensFirstAndEachDayListsItsProgrammesInTimeOrder() {
        val activity = ScreenHost.launch(NavigationViewModel.KISS_SCHEDULE).get()
        val pager = activity.findViewById<ViewPager2>(R.id.schedule_pager)
        val tabs = activity.findViewById<TabLayout>(R.id.schedule_tabs)
        val today = Calendar.getInstance()
        assertEquals(7, tabs.tabCount)
        assertEquals(pager.currentItem, tabs.selectedTabPosition)
        // The selected tab's custom view shows today's day of the month, which shows that today's
        // tab opens first.
        assertEquals("${today.get(Calendar.DATE)}", tabs.getTabAt(pager.currentItem)!!.customView!!.findViewById<TextView>(R.id.day_number).text)

        val todayList = list(activity, pager.currentItem)
        // Waiting for the row count keeps the list from being read before the load arrives; the
        // content check follows.
        ScreenHost.waitFor("today's programmes") { todayList.childCount == programmes(dayName(today)).size }
        assertEquals(programmes(dayName(today)), shown(todayList))

        // Wraps from the last tab to the first.
        val next = (pager.currentItem + 1) % 7
        pager.setCurrentItem(next, false)
        ScreenHost.idle()
        // Going back six days gives the same weekday as going forward one, so either branch names
        // the day after today; only the date differs, and dayName ignores the date.
        val nextDay = (today.clone() as Calendar).apply { add(Calendar.DATE, if (next == 0) -6 else 1) }
        val nextList = list(activity, next)
        ScreenHost.waitFor("the next tab's programmes") { nextList.childCount == programmes(dayName(nextDay)).size }
        assertEquals(programmes(dayName(nextDay)), shown(nextList))
    }

    @Test
    fun refreshShowsAProgrammeTheServerChanged() {
        val activity = ScreenHost.launch(NavigationViewModel.KISS_SCHEDULE).get()
        val position = activity.findViewById<ViewPager2>(R.id.schedule_pager).currentItem
        val day = dayName(Calendar.getInstance())
        val todayList = list(activity, position)
        ScreenHost.waitFor("today's programmes") { todayList.childCount == programmes(day).size }

        // Rewriting this file changes what the server returns on the next fetch.
        val file = File(ScreenHost.dataDir, "schedule.json")
        val all = ScreenHost.readData("schedule.json")
        // The day's earliest programme, which the list shows in its first row.
        val first = (0 until all.length()).map { all.getJSONObject(it) }.filter { it.getString("day") == day }.minByOrNull { it.getString("time") }!!
        first.put("title", "Changed programme")
        file.writeText(all.toString())

        val schedule = activity.supportFragmentManager.fragments.filterIsInstance<ScheduleFragment>().single()
        ScreenHost.pullToRefresh(schedule.childFragmentManager.findFragmentByTag("f$position")!!.requireView().findViewById(R.id.swipeContainer))
        // Only the first row's title is awaited, since that is the programme the edit changed.
        ScreenHost.waitFor("the changed title") { ScreenHost.column(todayList, R.id.title).firstOrNull() == "Changed programme" }
    }
}
