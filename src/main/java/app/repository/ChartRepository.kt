package app.repository

import app.network.ApiClient
import app.network.RequestState
import com.brasania.kissfm.db.AppDatabase
import com.brasania.kissfm.models.Chart
import java.util.concurrent.TimeUnit

class ChartRepository(
    val apiService: ApiClient,
    val appDatabase: AppDatabase,
    val settings: SettingsStore,
) {
    companion object {
        const val TAG = "kiss/ChartRepository"
        /**
         * Stored charts count as fresh for 4 hours, which is 14,400,000 ms after the saved update
         * time.
         */
        val CACHE_DURATION_MS = TimeUnit.HOURS.toMillis(4)
    }

    val chartsSubject = s.a.y.a<RequestState>()

    fun fetchCharts(type: Chart.Type) {
        chartsSubject.g(RequestState.STARTED)

        // TOP10 selects the top-10 request. Every other chart type uses the 40-entry request.
        val requestObservable = if (type == Chart.Type.TOP10) {
            apiService.api.chartsTop10()
        } else {
            apiService.api.charts40()
        }

        requestObservable
            .y(s.a.x.a.c)
            .t(2L)
            .A(1L)
            .i(s.a.t.b.a.d, {
                chartsSubject.g(RequestState.FAILED)
                Kiss.log(TAG, "Error getting charts ${it.message}")
            }, s.a.t.b.a.c, s.a.t.b.a.c)
            .s(ChartErrorToUnit)
            .j(ChartNonEmptyFilter)
            .i({ newCharts ->
                newCharts.map {
                    // Each chart is tagged with the requested type before storage, so findLiked
                    // and replaceAll work on the same type.
                    it.type = type
                }
                // keep the likes already stored for this chart type
                val likedCharts = appDatabase.chartDao().findLiked(type)
                // Likes are matched by id. A stored like whose id is missing from the new list
                // marks nothing.
                likedCharts.forEach { like ->
                    val chart = newCharts.find { it.id == like.id }
                    chart?.isLiked = true
                }
                // Liked flags must be copied before this call, because the stored rows for this
                // type are replaced here.
                appDatabase.chartDao().replaceAll(type, newCharts)

                if (type == Chart.Type.TOP10) {

                    // The update time is written only after storage, and separately for each type,
                    // so each type's 4-hour window expires on its own.
                    settings.prefs.edit().putLong(SettingsStore.KEY_CHART_TOP10_UPDATED_AT, System.currentTimeMillis()).apply()

                } else {

                    settings.prefs.edit().putLong(SettingsStore.KEY_CHART_TOP40_UPDATED_AT, System.currentTimeMillis()).apply()

                }
                chartsSubject.g(RequestState.SUCCEEDED)
            }, s.a.t.b.a.d, s.a.t.b.a.c, s.a.t.b.a.c)
            .v()
    }

    /**
     * An empty list stops here, so it never wipes stored charts or refreshes the update time.
     */
    object ChartNonEmptyFilter : s.a.s.g<List<Any>> by s.a.s.g<List<Any>>({ charts -> charts.isNotEmpty() })

    /**
     * An error becomes an empty list, which ChartNonEmptyFilter then drops.
     */
    object ChartErrorToUnit : s.a.s.f<Throwable, List<Chart>> by s.a.s.f<Throwable, List<Chart>>({ emptyList() })
}
