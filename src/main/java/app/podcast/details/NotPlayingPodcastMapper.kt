/*
 * Turns the first playback and podcast list pair into the autoplay flag. For example, a paused
 * playback of another podcast still gives true, so the shown podcast starts.
 */
package app.podcast.details

import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.Podcast
import io.reactivex.functions.Function

class NotPlayingPodcastMapper(
    private val viewModel: PodcastDetailsViewModel
) : Function<Pair<Playback, List<Podcast>>, Boolean> {

    // True unless the current podcast is the one playing or paused
    override fun apply(playbackAndPodcasts: Pair<Playback, List<Podcast>>): Boolean {
        return (!playbackAndPodcasts.first.isPlaying() && !playbackAndPodcasts.first.isPaused())
                || playbackAndPodcasts.first.song.id != viewModel.currentPodcast.externalId
    }
}
