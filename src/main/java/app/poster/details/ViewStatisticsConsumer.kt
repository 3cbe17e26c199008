/*
 * Saves a VIEW statistic once markViewed succeeds, using the id passed in rather than the view
 * model's; the emitted value is ignored.
 */
package app.poster.details

import com.brasania.kissfm.models.Statistics
import io.reactivex.functions.Consumer

class ViewStatisticsConsumer(private val viewModel: PosterDetailsViewModel, private val posterId: Int) : Consumer<Int> {
    override fun accept(t: Int?) {
        viewModel.repository.saveStatistics(Statistics(posterId, Statistics.Source.POSTER, Statistics.Type.VIEW))
    }
}
