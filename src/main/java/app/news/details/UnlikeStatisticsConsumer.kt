/*
 * After an unlike decrement succeeds, records a like statistic for the current news id with -1 as
 * the extra argument, where the like consumer passes none.
 */
package app.news.details

import com.brasania.kissfm.models.Statistics
import io.reactivex.functions.Consumer

internal class UnlikeStatisticsConsumer(
        private val viewModel: NewsDetailsViewModel
) : Consumer<Int> {

    override fun accept(affectedRows: Int?) {
        viewModel.repository.recordStatistics(Statistics(
                viewModel.externalId, Statistics.Source.NEWS, Statistics.Type.LIKE, -1
        ))
    }
}
