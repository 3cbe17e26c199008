/*
 * Records a poster like statistic after a +1 counter update succeeds; the emitted value is ignored
 * and the id comes from the view model.
 */
package app.poster.details

import com.brasania.kissfm.models.Statistics
import io.reactivex.functions.Consumer

class LikeStatisticsConsumer(private val viewModel: PosterDetailsViewModel) : Consumer<Int> {
    override fun accept(t: Int?) {
        viewModel.repository.saveStatistics(Statistics(viewModel.posterId, Statistics.Source.POSTER, Statistics.Type.LIKE))
    }
}
