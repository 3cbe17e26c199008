/*
 * Click listener for one chart that calls onChartStop when selected is true and onChartPlay
 * otherwise. The selected value is fixed when the listener is built.
 */
package app.chart

import android.view.View
import com.brasania.kissfm.models.Chart

class ChartPlayClickListener(private val selected: Boolean,
                             private val listener: ChartAdapter.ChartListener,
                             private val chart: Chart) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (selected) {
            listener.onChartStop(chart)
        } else {
            listener.onChartPlay(chart)
        }
    }
}
