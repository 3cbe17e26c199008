package app.repository

import app.network.ApiClient
import app.network.RequestState
import com.brasania.kissfm.db.AppDatabase
import com.brasania.kissfm.models.Schedule
import java.util.concurrent.TimeUnit

class ScheduleRepository(
    val apiService: ApiClient,
    val appDatabase: AppDatabase,
    val settings: SettingsStore,
) {
    companion object {
        /**
         * Uses the same 4-hour window (14,400,000 ms) as charts.
         */
        val CACHE_DURATION_MS = TimeUnit.HOURS.toMillis(4)
    }

    val scheduleSubject = s.a.y.b<RequestState>()

    fun fetchSchedule() {
        scheduleSubject.g(RequestState.STARTED)

        apiService.api.schedule()
            .y(s.a.x.a.c)
            .t(2L)
            .A(1L)
            .i(s.a.t.b.a.d, {
                // Unlike the chart fetch, a failure here is reported without any log line.
                scheduleSubject.g(RequestState.FAILED)
            }, s.a.t.b.a.c, s.a.t.b.a.c)
            .s(ScheduleErrorToUnit)
            .j(ScheduleNonEmptyFilter)
            .i({ newSchedule ->
                appDatabase.programDao().replaceAll(newSchedule)
                // The time is written only after replaceAll, so a failed or empty fetch keeps the
                // old time.
                settings.prefs.edit().putLong(SettingsStore.KEY_SCHEDULE_UPDATED_AT, System.currentTimeMillis()).apply()
                scheduleSubject.g(RequestState.SUCCEEDED)
            }, s.a.t.b.a.d, s.a.t.b.a.c, s.a.t.b.a.c)
            .v()
    }

    /**
     * Blocks empty lists, including those made from errors, so stored programs are never replaced
     * by nothing.
     */
    object ScheduleNonEmptyFilter : s.a.s.g<List<Any>> by s.a.s.g<List<Any>>({ charts -> charts.isNotEmpty() })

    object ScheduleErrorToUnit : s.a.s.f<Throwable, List<Schedule>> by s.a.s.f<Throwable, List<Schedule>>({ emptyList() })
}
