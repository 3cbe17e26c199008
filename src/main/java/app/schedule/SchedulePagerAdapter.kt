/*
 * Creates one day page per entry in days and passes each page its lowercase US day name;
 * FragmentStateAdapter keeps the pages' saved state.
 */
package app.schedule

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.brasania.kissfm.models.ScheduleDay

class SchedulePagerAdapter(fragment: Fragment, val days: List<ScheduleDay>) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int {
        return days.size
    }

    override fun createFragment(position: Int): Fragment {
        return SchedulePageFragment.newInstance(days[position].dayInternalName)
    }
}
