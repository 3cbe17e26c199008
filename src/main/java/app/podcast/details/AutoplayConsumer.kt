package app.podcast.details

import s.a.s.e_2

class AutoplayConsumer(
    private val viewModel: PodcastDetailsViewModel
) : e_2<Any> {

    override fun a(autoplay: Any) {
        // Reapplies the current podcast. Playback starts only when the input is true; a
        // non-Boolean input throws.
        viewModel.setPodcast(viewModel.currentPodcast, autoplay = autoplay as Boolean)
    }
}
