/*
 * Sets the refreshing flag to true only for STARTED and to false for any other status, using
 * postValue so it can run off the main thread.
 */
package app.chart

import io.reactivex.functions.Consumer
import app.network.RequestStatus

internal class RefreshingStateObserver
constructor(val viewModel: ChartViewModel) : Consumer<RequestStatus> {

    override fun accept(t: RequestStatus) {
        viewModel.isRefreshing.postValue(t == RequestStatus.STARTED)
    }
}
