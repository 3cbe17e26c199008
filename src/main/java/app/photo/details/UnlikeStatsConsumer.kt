/*
 * Saves an unlike statistic once the unlike update succeeds and ignores the emitted value.
 */
package app.photo.details

import io.reactivex.functions.Consumer

class UnlikeStatsConsumer(private val viewModel: DetailsViewModel) : Consumer<Any> {

    override fun accept(t: Any) {
        viewModel.sendUnlikeStats()
    }

}
