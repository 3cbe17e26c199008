/*
 * Shows the podcast the player moved to without restarting playback, then emits an empty
 * podcast-type progress on the shared progress subject in place of the previous podcast's
 * position.
 */
package app.podcast.details

import com.brasania.kissfm.models.EmptyPlaybackProgress
import com.brasania.kissfm.models.Podcast
import com.brasania.kissfm.models.Station
import io.reactivex.functions.Consumer

class ResetProgressConsumer(
    private val viewModel: PodcastDetailsViewModel
) : Consumer<Podcast> {

    override fun accept(podcast: Podcast) {
        viewModel.setPodcast(podcast, autoplay = false)
        val progress = EmptyPlaybackProgress(Station.Type.KISS_PODCAST)
        viewModel.playbackRepository.progressSubject.onNext(progress)
    }
}
