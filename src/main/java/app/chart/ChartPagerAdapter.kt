/*
 * Supplies the chart pager with two pages. Position 0 is the Top 10 page and every other position
 * is the Top 40 page, each built by ChartPageFragment.newInstance.
 */
package app.chart

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.brasania.kissfm.models.Station

class ChartPagerAdapter
constructor(fragment: Fragment) : FragmentStateAdapter(fragment) {

    // This count matches the two labels given by ChartTabConfigurator.
    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        val type = if (position == 0) Station.Type.KISS_TOP10 else Station.Type.KISS_TOP40
        return ChartPageFragment.newInstance(type)
    }
}
