/*
 * Loads Top 10 or Top 40 charts from the server into the database and serves them back from the
 * database. fetchCharts publishes STARTED, then FAILED or SUCCEEDED, on chartsSubject. On success
 * it keeps the stored likes, replaces that type's rows and stamps that type's update time in
 * prefs. getCharts reads the stamp and refetches when it is more than four hours old. likeChart
 * writes the like locally before ChartLikeSender sends it to the server.
 */
package app.repository

import app.network.ApiClient
import app.network.RequestStatus
import app.util.MessageUtils
import com.brasania.kissfm.db.AppDatabase
import com.brasania.kissfm.models.Chart
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import retrofit2.Response
import java.util.concurrent.TimeUnit

class ChartRepository(
    val apiService: ApiClient,
    val appDatabase: AppDatabase,
    val settings: SettingsStore,
) {
    companion object {
        const val TAG = "kiss/ChartRepository"
        /**
         * Four hours, which is 14,400,000 ms; getCharts fetches a chart type again once its stored
         * copy is older than this.
         */
        val CACHE_DURATION_MS = TimeUnit.HOURS.toMillis(4)
    }

    /**
     * A BehaviorSubject, so a subscriber that arrives late still gets the latest fetch status.
     */
    val chartsSubject: BehaviorSubject<RequestStatus> = BehaviorSubject.create()

    fun fetchCharts(type: Chart.Type) {
        chartsSubject.onNext(RequestStatus.STARTED)

        // Any type other than TOP10 uses the Top 40 endpoint.
        val requestObservable = if (type == Chart.Type.TOP10) {
            apiService.radioDevsService.fetchCharts()
        } else {
            apiService.radioDevsService.fetchTop40()
        }

        // Errors are retried twice, so there are three attempts, then reported as FAILED and
        // turned into an empty list that ChartNonEmptyFilter drops. An empty list from the server
        // is dropped the same way and publishes neither FAILED nor SUCCEEDED.
        requestObservable
            .subscribeOn(Schedulers.io())
            .retry(2L)
            .take(1L)
            .doOnError {
                chartsSubject.onNext(RequestStatus.FAILED)
                MessageUtils.log(TAG, "Error getting charts ${it.message}")
            }
            .onErrorReturn(ChartErrorToUnit)
            .filter(ChartNonEmptyFilter)
            .doOnNext { newCharts ->
                newCharts.map {
                    // Tag each chart with the requested type so the rows match the type passed to
                    // replaceAll and getCharts.
                    it.type = type
                }
                // keep the likes already stored for this chart type
                val likedCharts = appDatabase.chartDao().findLiked(type)
                // A like whose chart id is not in the new list finds no chart and is not carried
                // over.
                likedCharts.forEach { like ->
                    val chart = newCharts.find { it.id == like.id }
                    chart?.isLiked = true
                }
                appDatabase.chartDao().replaceAll(type, newCharts)

                // The stamp is written only after a non-empty list has been stored, so a failed
                // fetch keeps the old time and the next getCharts call tries again.
                if (type == Chart.Type.TOP10) {

                    settings.prefs.edit().putLong(SettingsStore.KEY_CHART_TOP10_UPDATED_AT, System.currentTimeMillis()).apply()

                } else {

                    settings.prefs.edit().putLong(SettingsStore.KEY_CHART_TOP40_UPDATED_AT, System.currentTimeMillis()).apply()

                }
                chartsSubject.onNext(RequestStatus.SUCCEEDED)
            }
            .subscribe()
    }

    /**
     * The stored charts of this type, re-emitted whenever the table changes. Stored charts older
     * than CACHE_DURATION_MS are fetched again first.
     */
    fun getCharts(type: Chart.Type): Observable<List<Chart>> {
        val updatedKey = if (type == Chart.Type.TOP10) SettingsStore.KEY_CHART_TOP10_UPDATED_AT else SettingsStore.KEY_CHART_TOP40_UPDATED_AT
        // A missing stamp reads as 0, so a type that was never fetched always refetches. If the
        // stamp is 10:00, a call at 13:00 (3 h later) does not refetch, but a call at 14:30 does.
        // The fetch runs in the background and the table query is returned at once.
        if (System.currentTimeMillis() - settings.prefs.getLong(updatedKey, 0L) > CACHE_DURATION_MS) {
            fetchCharts(type)
        }
        return appDatabase.chartDao().getCharts(type)
    }

    /**
     * Marks the chart liked in the table, then sends the like to the server.
     */
    fun likeChart(chartId: Int): Observable<Response<Void>> =
        appDatabase.chartDao().like(chartId)
            .flatMapObservable(ChartLikeSender(this, chartId))

    object ChartNonEmptyFilter : Predicate<List<Any>> by Predicate<List<Any>>({ charts -> charts.isNotEmpty() })

    object ChartErrorToUnit : Function<Throwable, List<Chart>> by Function<Throwable, List<Chart>>({ emptyList() })
}
