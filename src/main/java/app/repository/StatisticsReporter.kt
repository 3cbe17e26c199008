package app.repository

import app.network.ApiClient
import com.brasania.kissfm.db.AppDatabase
import com.brasania.kissfm.models.Statistics
import java.util.concurrent.TimeUnit

class StatisticsReporter(
    val apiService: ApiClient,
    val appDatabase: AppDatabase,
) {
    companion object {
        const val TAG = "kiss/StatisticsReporter"
    }

    val disposables = s.a.r.b()

    init {
        Kiss.log(TAG, "Init StatisticsReporter")
        disposables.b(
            s.a.f.m(15L, 60L, TimeUnit.SECONDS)
                .y(s.a.x.a.c)
                .z {
                    // Each pass reads every stored record. Records are removed only after a send
                    // passes the success filter.
                    val statistics = appDatabase.historyDao().getAll()
                    // turn the single query result into a flowable
                    if (statistics is s.a.t.c.a<*>) {
                        @Suppress("UNCHECKED_CAST")
                        statistics.a() as s.a.f<List<Statistics>>
                    } else {
                        s.a.t.e.d.g(statistics)
                    }
                }
                .i(StatisticsCountLogger, s.a.t.b.a.d, s.a.t.b.a.c, s.a.t.b.a.c)
                .j(StatisticsNonEmptyFilter)
                .z { stats: List<Statistics> ->
                    apiService.api.sendStatistics(stats)
                        .t(3L)
                        .s(ErrorResponseMapper)
                        .j(ResponseSuccessFilter)
                        .o(StatisticsIdMapper(stats))
                        .i(StatisticsSentLogger, s.a.t.b.a.d, s.a.t.b.a.c, s.a.t.b.a.c)
                        .i(StatisticsDeleter(this), s.a.t.b.a.d, s.a.t.b.a.c, s.a.t.b.a.c)
                }
                .v()
        )
    }

    /**
     * With an empty table, no request is made.
     */
    object StatisticsNonEmptyFilter : s.a.s.g<List<Statistics>> by s.a.s.g<List<Statistics>>({ stats -> stats.isNotEmpty() })

    object StatisticsCountLogger :
        s.a.s.e_2<List<Statistics>> by s.a.s.e_2<List<Statistics>>({ Kiss.log(TAG, "Check if statistics ready for sending, Found ${it.size} records") })
}
