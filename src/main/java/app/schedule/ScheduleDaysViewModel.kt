/*
 * Builds the seven days of the current week, starting at the locale's first weekday, and remembers
 * which day page is selected.
 */
package app.schedule

import androidx.lifecycle.ViewModel
import com.brasania.kissfm.models.ScheduleDay
import java.util.Calendar
import java.util.Calendar.DATE
import java.util.Calendar.DAY_OF_WEEK
import java.util.Calendar.LONG
import java.util.Calendar.SHORT
import java.util.Locale

class ScheduleDaysViewModel : ViewModel() {

    /**
     * The calendar is moved to the locale's first weekday within this week and then advanced one
     * day per pass, so day numbers roll over the month end, e.g. 30, 31, 1.
     */
    val days: List<ScheduleDay> = Calendar.getInstance().run {
        set(DAY_OF_WEEK, firstDayOfWeek)

        val availableDays = mutableListOf<ScheduleDay>()
        (0 until 7).forEach {
            availableDays.add(ScheduleDay().apply {
                day = get(DATE)
                dayDisplayName = getDisplayName(DAY_OF_WEEK, SHORT, Locale.getDefault())
                // The lowercase US-English name, e.g. "monday", is the day key handed to the
                // pages; the short name above follows the device locale and is only shown.
                dayInternalName = getDisplayName(DAY_OF_WEEK, LONG, Locale.US).lowercase(Locale.US)
            })
            add(DAY_OF_WEEK, 1)
        }
        availableDays
    }

    // Pages start at the locale's first day of the week
    var selectedDay = Calendar.getInstance().run { (get(DAY_OF_WEEK) - firstDayOfWeek + 7) % 7 }
}
