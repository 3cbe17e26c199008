/*
 * Shows two chart pages in a swipeable pager with matching tabs under a toolbar. onCreateView
 * inflates the layout. onActivityCreated runs after the view exists, so it can find the toolbar,
 * pager and tabs there. It sets the toolbar title, gives the pager a ChartPagerAdapter, and links
 * each tab to a page, with ChartTabConfigurator supplying the tab labels.
 */
package app.chart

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

class ChartFragment : BaseFragment() {

    private lateinit var chartTypeAdapter: ChartPagerAdapter

    override val screenName: String
        get() = "kiss/ChartFragment"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar(requireView().findViewById<Toolbar>(R.id.toolbar),
            getString(R.string.navigation_item_kiss_chart))

        // The adapter is built from this fragment, so the pages become its child fragments and
        // follow its lifecycle.
        chartTypeAdapter = ChartPagerAdapter(this@ChartFragment)

        requireView().findViewById<ViewPager2>(R.id.chart_pager).adapter = chartTypeAdapter

        // The pager's adapter must already be set at this point, because attach() fails on a pager
        // that has no adapter.
        TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.chart_tabs), requireView().findViewById<ViewPager2>(R.id.chart_pager), ChartTabConfigurator).attach()

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.chart_fragment, container, false)
    }
}
