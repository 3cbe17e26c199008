/*
 * Saves a view statistic once the view count update succeeds and ignores the emitted value.
 */
package app.photo.details

import io.reactivex.functions.Consumer

class ViewStatsConsumer(val viewModel: DetailsViewModel) : Consumer<Any> {

    override fun accept(t: Any) {
        viewModel.sendViewStats()
    }
}
