/*
 * Shows the week's schedule as a swipeable pager of day pages under a tab strip that labels each
 * day with its short name and date. The days come from ScheduleDaysViewModel, which also holds the
 * selected page: saved state can override it, the page callback updates it, and
 * onSaveInstanceState writes it out. The view is inflated in onCreateView, wired in
 * onActivityCreated and unwired in onDestroyView.
 */
package app.schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import app.ui.drawer.BaseFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brasania.kissfm.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class ScheduleFragment : BaseFragment() {

    /**
     * Shared with ScheduleTabConfigurator, which reads the same day list for the tab labels, so
     * tabs and pages stay aligned.
     */
    val viewModel: ScheduleDaysViewModel by viewModel()
    private var tabMediator: TabLayoutMediator? = null
    private val pageChangeCallback = PageChangeCallback()

    // Activity created
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Activity
        super.onActivityCreated(savedInstanceState)

        // Restore position
        savedInstanceState?.also {
            // Overrides the default derived from today's weekday with the page that was showing
            // before recreation.
            viewModel.selectedDay = it.getInt(PARAM_SELECTED_DAY)
        }

        // Toolbar
        setupToolbar(
                toolbar = requireView().findViewById<Toolbar>(R.id.toolbar),
                title = requireActivity().getString(R.string.navigation_item_schedule)
        )

        // Tabbed mode
        val inflater = LayoutInflater.from(context)
        // The pager gets its adapter before attach is called, because the mediator needs an
        // adapter to build the tabs.
        tabMediator = TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.schedule_tabs), requireView().findViewById<ViewPager2>(R.id.schedule_pager), ScheduleTabConfigurator(this, inflater))
        requireView().findViewById<ViewPager2>(R.id.schedule_pager).adapter = SchedulePagerAdapter(this, viewModel.days)
        tabMediator?.attach()
        // Keeps one page alive on each side, so the neighbouring days are built before they are
        // swiped to.
        requireView().findViewById<ViewPager2>(R.id.schedule_pager).offscreenPageLimit = 1
        // Registered before the jump below, which reports the index that is already stored, so
        // that jump logs no analytics event.
        requireView().findViewById<ViewPager2>(R.id.schedule_pager).registerOnPageChangeCallback(pageChangeCallback)

        // Current day
        requireView().findViewById<ViewPager2>(R.id.schedule_pager).setCurrentItem(viewModel.selectedDay, false)
    }

    // Creates fragment's view
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.schedule_fragment, container, false)
    }

    // Destroy view
    override fun onDestroyView() {
        // Super
        super.onDestroyView()

        // Tab mediator
        tabMediator?.detach()
        // Clearing the reference lets the next view build its own mediator.
        tabMediator = null

        // Pager
        requireView().findViewById<ViewPager2>(R.id.schedule_pager).adapter = null
        requireView().findViewById<ViewPager2>(R.id.schedule_pager).unregisterOnPageChangeCallback(pageChangeCallback)
    }

    // Save instance state
    override fun onSaveInstanceState(outState: Bundle) {
        // State
        outState.putInt(PARAM_SELECTED_DAY, viewModel.selectedDay)
    }

    // Get fragment name for logging
    override val screenName: String
        get() = "kiss/ScheduleFragment"

    companion object {
        const val DEFAULT_PAGE = 0

        // Keys for saving state
        private const val PARAM_SELECTED_DAY = "PARAM_SELECTED_DAY"
    }

    // Pager callback
    inner class PageChangeCallback : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // The check skips unchanged positions, such as the restore jump, so only real page
            // changes are stored and logged.
            if (viewModel.selectedDay != position) {
                viewModel.selectedDay = position
                analytics.logEvent("kiss_schedule_page_selected", mapOf("param_position" to position))
            }
        }
    }
}
