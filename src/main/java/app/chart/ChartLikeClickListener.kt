/*
 * Click listener that passes the one chart it was built with to ChartListener.onChartLike.
 */
package app.chart

import android.view.View
import com.brasania.kissfm.models.Chart

class ChartLikeClickListener(private val listener: ChartAdapter.ChartListener,
                             private val chart: Chart) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener.onChartLike(chart)
    }
}
