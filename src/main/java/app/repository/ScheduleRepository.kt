/*
 * Keeps the programme schedule in the database and fetches it from the server again when the
 * stored copy is more than four hours old. fetchSchedule publishes STARTED, then FAILED or
 * SUCCEEDED, on scheduleSubject, and on success replaces all rows and stamps
 * KEY_SCHEDULE_UPDATED_AT. findScheduleDaySchedules checks that stamp first, then returns the
 * table query for the requested day.
 */
package app.repository

import app.network.ApiClient
import app.network.RequestStatus
import com.brasania.kissfm.db.AppDatabase
import com.brasania.kissfm.models.Schedule
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class ScheduleRepository(
    val apiService: ApiClient,
    val appDatabase: AppDatabase,
    val settings: SettingsStore,
) {
    companion object {
        val CACHE_DURATION_MS = TimeUnit.HOURS.toMillis(4)
    }

    /**
     * A PublishSubject, so statuses sent before a subscriber arrives are not replayed, such as the
     * STARTED from a fetch started inside findScheduleDaySchedules.
     */
    val scheduleSubject: PublishSubject<RequestStatus> = PublishSubject.create()

    fun fetchSchedule() {
        scheduleSubject.onNext(RequestStatus.STARTED)

        // Three attempts, then FAILED on error; the empty fallback list and any empty server reply
        // are dropped by ScheduleNonEmptyFilter without a SUCCEEDED.
        apiService.radioDevsService.fetchSchedule()
            .subscribeOn(Schedulers.io())
            .retry(2L)
            .take(1L)
            .doOnError {
                scheduleSubject.onNext(RequestStatus.FAILED)
            }
            .onErrorReturn(ScheduleErrorToUnit)
            .filter(ScheduleNonEmptyFilter)
            .doOnNext { newSchedule ->
                appDatabase.scheduleDao().replaceAll(newSchedule)
                settings.prefs.edit().putLong(SettingsStore.KEY_SCHEDULE_UPDATED_AT, System.currentTimeMillis()).apply()
                scheduleSubject.onNext(RequestStatus.SUCCEEDED)
            }
            .subscribe()
    }

    /**
     * The stored programmes of one day ("monday", ...), re-emitted whenever the table changes. A
     * schedule older than CACHE_DURATION_MS is fetched again first.
     */
    fun findScheduleDaySchedules(day: String): Observable<List<Schedule>> {
        // A missing stamp reads as 0, so the first call always fetches.
        if (System.currentTimeMillis() - settings.prefs.getLong(SettingsStore.KEY_SCHEDULE_UPDATED_AT, 0L) > CACHE_DURATION_MS) {
            fetchSchedule()
        }
        return appDatabase.scheduleDao().findByDay(day)
    }

    object ScheduleNonEmptyFilter : Predicate<List<Any>> by Predicate<List<Any>>({ charts -> charts.isNotEmpty() })

    object ScheduleErrorToUnit : Function<Throwable, List<Schedule>> by Function<Throwable, List<Schedule>>({ emptyList() })
}
