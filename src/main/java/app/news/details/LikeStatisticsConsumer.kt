/*
 * Runs after a like counter update succeeds and records a like statistic for the view model's
 * current news id, ignoring the returned row count.
 */
package app.news.details

import com.brasania.kissfm.models.Statistics
import io.reactivex.functions.Consumer

internal class LikeStatisticsConsumer(
        private val viewModel: NewsDetailsViewModel
) : Consumer<Int> {

    override fun accept(affectedRows: Int?) {
        viewModel.repository.recordStatistics(Statistics(
                viewModel.externalId, Statistics.Source.NEWS, Statistics.Type.LIKE
        ))
    }
}
