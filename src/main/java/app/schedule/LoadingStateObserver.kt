/*
 * Sets the view model's loading flag to true for STARTED and to false for any other status.
 */
package app.schedule

import app.network.RequestStatus
import io.reactivex.functions.Consumer

class LoadingStateObserver(val viewModel: ScheduleViewModel) : Consumer<RequestStatus> {
    override fun accept(t: RequestStatus) { viewModel.loading.postValue(t == RequestStatus.STARTED) }
}
