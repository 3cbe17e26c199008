/*
 * Saves a LIKE statistic with -1 as its fourth argument after a -1 counter update succeeds; the
 * emitted value is ignored.
 */
package app.poster.details

import com.brasania.kissfm.models.Statistics
import io.reactivex.functions.Consumer

class UnlikeStatisticsConsumer(private val viewModel: PosterDetailsViewModel) : Consumer<Int> {
    override fun accept(t: Int?) {
        viewModel.repository.saveStatistics(Statistics(viewModel.posterId, Statistics.Source.POSTER, Statistics.Type.LIKE, -1))
    }
}
