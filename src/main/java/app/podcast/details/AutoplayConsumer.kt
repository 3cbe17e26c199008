package app.podcast.details

import io.reactivex.functions.Consumer

class AutoplayConsumer(
    private val viewModel: PodcastDetailsViewModel
) : Consumer<Boolean> {

    override fun accept(autoplay: Boolean) {
        // Reapplies the current podcast. Playback starts only when the input is true.
        viewModel.setPodcast(viewModel.currentPodcast, autoplay = autoplay)
    }
}
