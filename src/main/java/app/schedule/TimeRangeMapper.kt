/*
 * Turns each entry's start time into a time range, changing the entries in place.
 */
package app.schedule

import com.brasania.kissfm.models.Schedule
import io.reactivex.functions.Function

object TimeRangeMapper : Function<List<Schedule>, List<Schedule>> {
    override fun apply(schedules: List<Schedule>): List<Schedule> {
        // Each entry reads the next one before that entry has been rewritten, so it still holds a
        // plain start time; e.g. 18:00 and 20:00 become 18:00 - 20:00 and 20:00 - 00:00.
        schedules.forEachIndexed { index, schedule ->
            schedule.time = "${schedule.time} - ${if (index > (schedules.size - 2)) "00:00" else schedules[index + 1].time}"
        }
        return schedules
    }
}
