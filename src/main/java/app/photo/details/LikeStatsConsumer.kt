/*
 * Saves a like statistic once the like update succeeds and ignores the emitted value.
 */
package app.photo.details

import io.reactivex.functions.Consumer

class LikeStatsConsumer(private val viewModel: DetailsViewModel) : Consumer<Any> {

    override fun accept(t: Any) {
        viewModel.sendLikeStats()
    }

}
