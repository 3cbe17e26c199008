/*
 * Stores and publishes each emitted podcast list, then swaps in the list's copy of the shown
 * podcast. That copy is republished, without autoplay, only when it differs from the last posted
 * value.
 */
package app.podcast.details

import com.brasania.kissfm.models.Podcast
import io.reactivex.functions.Consumer

class PodcastListConsumer(
    private val viewModel: PodcastDetailsViewModel
) : Consumer<List<Podcast>> {

    override fun accept(podcasts: List<Podcast>) {
        viewModel.podcasts = podcasts
        viewModel.podcastsLiveData.postValue(podcasts)
        val current = viewModel.currentPodcastLiveData.value
        podcasts.firstOrNull { it.externalId == viewModel.currentPodcast.externalId }?.let { podcast ->
            viewModel.currentPodcast = podcast
            if (current != podcast) {
                viewModel.setPodcast(podcast, autoplay = false)
            }
        }
    }
}
