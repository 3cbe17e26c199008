/*
 * Labels the pager tabs: position 0 shows "Top 10" and every other position shows "Top 40", in the
 * same page order as ChartPagerAdapter.
 */
package app.chart

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

object ChartTabConfigurator: TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = if(position == 0) "Top 10" else "Top 40"
    }
}
