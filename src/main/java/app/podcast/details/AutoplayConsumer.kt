package app.podcast.details

import io.reactivex.functions.Consumer

class AutoplayConsumer(
    private val viewModel: PodcastDetailsViewModel
) : Consumer<Any> {

    override fun accept(autoplay: Any) {
        // Reapplies the current podcast. Playback starts only when the input is true; a
        // non-Boolean input throws.
        viewModel.setPodcast(viewModel.currentPodcast, autoplay = autoplay as Boolean)
    }
}
