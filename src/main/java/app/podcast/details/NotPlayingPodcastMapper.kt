package app.podcast.details

import com.brasania.kissfm.models.Playback
import io.reactivex.functions.Function

class NotPlayingPodcastMapper(
    private val viewModel: PodcastDetailsViewModel
) : Function<Any, Any> {

    // True unless the current podcast is the one playing or paused
    override fun apply(j: Any): Any {
        // Example: paused on another podcast gives true through the id check. Paused on this
        // podcast gives false.
        return (!(j as Pair<Playback, Any>).first.isPlaying() && !j.first.isPaused())
                || j.first.song.id != viewModel.currentPodcast.externalId
    }
}
