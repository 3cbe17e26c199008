/*
 * Supplies one page per station, each a newly inflated view showing the station image, with the
 * station name as its tab title. The page view itself is the key object: instantiateItem adds and
 * returns it, isViewFromObject matches by equality with it, and destroyItem removes it.
 */
package app.kisstwo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.brasania.kissfm.R
import com.brasania.kissfm.models.Station
import kotlinx.android.synthetic.main.kiss_two_station_item.view.*

class StationPagerAdapter(val stations: List<Station>) : PagerAdapter() {

    override fun getCount(): Int = stations.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun getPageTitle(position: Int): CharSequence? {
        return stations[position].name
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Not attached on inflate because addView below attaches it.
        val view = LayoutInflater.from(container.context).inflate(R.layout.kiss_two_station_item, container, false);
        val station = stations[position]
        view.image.setImageResource(station.imageResource)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View);
    }
}
