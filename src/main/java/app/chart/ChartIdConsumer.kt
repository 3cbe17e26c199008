/*
 * Takes each chart id it receives and posts it to the view model's selectedChartId, so it can be
 * called from any thread.
 */
package app.chart

import io.reactivex.functions.Consumer

internal class ChartIdConsumer
constructor(val viewModel: ChartViewModel) : Consumer<Int> {

    override fun accept(t: Int) {
        viewModel.selectedChartId.postValue(t)
    }
}
