/*
 * Ignores the response and returns the ids of the statistics that were sent, so only those rows
 * are deleted.
 */
package app.repository

import com.brasania.kissfm.models.Statistics
import io.reactivex.functions.Function
import retrofit2.Response

class StatisticsIdMapper(val statistics: List<Statistics>) :
    Function<Response<*>, List<Int>> by Function<Response<*>, List<Int>>({
        statistics.map { it.id }
    })
