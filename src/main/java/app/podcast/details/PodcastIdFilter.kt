package app.podcast.details

import com.brasania.kissfm.models.PlaybackProgress
import s.a.s.g

class PodcastIdFilter(
    private val viewModel: PodcastDetailsViewModel
) : g<Any> {

    override fun a(progress: Any?): Boolean {
        progress as PlaybackProgress
        // Compares against externalId, so currentPodcast must be set before the first progress
        // arrives.
        return progress.id == viewModel.currentPodcast.externalId
    }
}
