/*
 * Turns a finished local like into the server like request for one chart; the Int it receives is
 * ignored and chartId is sent instead.
 */
package app.repository

import io.reactivex.Observable
import io.reactivex.functions.Function
import retrofit2.Response

class ChartLikeSender(
    val repository: ChartRepository,
    val chartId: Int,
) :
    Function<Int, Observable<Response<Void>>> {
    override fun apply(t: Int): Observable<Response<Void>> {
        // retry(2) allows three attempts; after the last one ChartLikeErrorLogger logs, and the
        // error still reaches the subscriber.
        return repository.apiService.kissService.likeSong(chartId)
            .retry(2L)
            .doOnError(ChartLikeErrorLogger)
    }
}
