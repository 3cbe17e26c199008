/*
 * Holds one day page's schedule list, loading flag and Rx subscriptions. The page clears the
 * subscriptions when its view is destroyed, and they are disposed for good when this view model is
 * cleared.
 */
package app.schedule

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.ScheduleRepository
import com.brasania.kissfm.models.Schedule
import io.reactivex.disposables.CompositeDisposable

class ScheduleViewModel(val repository: ScheduleRepository) : ViewModel() {

    val disposables = CompositeDisposable()
    val schedules = MutableLiveData<List<Schedule>>()
    /**
     * Starts as false, so the spinner stays off until a STARTED status arrives.
     */
    val loading = MutableLiveData<Boolean>().apply { value = false }

    // Destroyed
    override fun onCleared() {
        disposables.dispose()
    }
}
