/*
 * Gives each tab a custom view showing the day's short name and date number, read by position from
 * the same day list that the pager uses.
 */
package app.schedule

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brasania.kissfm.R

class ScheduleTabConfigurator(private val fragment: ScheduleFragment, private val inflater: LayoutInflater) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // The view is inflated with the tab strip as its parent for layout parameters but is not
        // attached; assigning it to the tab attaches it.
        val tabView: View = inflater.inflate(R.layout.schedule_tab_item, fragment.requireView().findViewById<TabLayout>(R.id.schedule_tabs), false)
        tabView.findViewById<TextView>(R.id.day_letter).text = fragment.viewModel.days[position].dayDisplayName
        tabView.findViewById<TextView>(R.id.day_number).text = fragment.viewModel.days[position].day.toString()
        tab.customView = tabView
    }
}
