/*
 * Posts each schedule list it receives to the view model's LiveData, which is allowed from any
 * thread.
 */
package app.schedule

import com.brasania.kissfm.models.Schedule
import io.reactivex.functions.Consumer

class ScheduleListObserver(val viewModel: ScheduleViewModel) : Consumer<List<Schedule>> {
    override fun accept(t: List<Schedule>) { viewModel.schedules.postValue(t) }
}
