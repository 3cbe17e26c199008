/*
 * Uploads stored statistics to the server on a timer and deletes the rows the server accepted.
 * From init on, each tick reads all rows, logs how many there are and skips the tick when there
 * are none. Otherwise it sends the list, and on a 2xx reply it logs and deletes exactly the ids
 * that were sent.
 */
package app.repository

import app.network.ApiClient
import com.brasania.kissfm.db.AppDatabase
import com.brasania.kissfm.models.Statistics
import java.util.concurrent.TimeUnit
import app.util.MessageUtils
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

class StatisticsReporter(
    val apiService: ApiClient,
    val appDatabase: AppDatabase,
) {
    companion object {
        const val TAG = "kiss/StatisticsReporter"
    }

    val disposables = CompositeDisposable()

    init {
        MessageUtils.log(TAG, "Init StatisticsReporter")
        // The first tick comes 15 s after construction, then one every 60 s. Each send gets four
        // attempts; a final failure becomes a 500 response that ResponseSuccessFilter drops, so
        // the rows stay for the next tick.
        disposables.add(
            Observable.interval(15L, 60L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .flatMap {
                    val statistics = appDatabase.statisticsDao().getAll()
                    // turn the single query result into an observable
                    statistics.toObservable()
                }
                .doOnNext(StatisticsCountLogger)
                .filter(StatisticsNonEmptyFilter)
                .flatMap { stats: List<Statistics> ->
                    apiService.radioDevsService.sendStatistics(stats)
                        .retry(3L)
                        .onErrorReturn(ErrorResponseMapper)
                        .filter(ResponseSuccessFilter)
                        .map(StatisticsIdMapper(stats))
                        .doOnNext(StatisticsSentLogger)
                        .doOnNext(StatisticsDeleter(this))
                }
                .subscribe()
        )
    }

    object StatisticsNonEmptyFilter : Predicate<List<Statistics>> by Predicate<List<Statistics>>({ stats -> stats.isNotEmpty() })

    object StatisticsCountLogger :
        Consumer<List<Statistics>> by Consumer<List<Statistics>>({ MessageUtils.log(TAG, "Check if statistics ready for sending, Found ${it.size} records") })
}
