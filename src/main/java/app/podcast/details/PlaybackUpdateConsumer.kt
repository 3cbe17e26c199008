/*
 * Keeps each playback on the view model, where startPlayback reads it to choose between resuming
 * and restarting, and posts its player state to observers.
 */
package app.podcast.details

import com.brasania.kissfm.models.Playback
import io.reactivex.functions.Consumer

class PlaybackUpdateConsumer(
    private val viewModel: PodcastDetailsViewModel
) : Consumer<Playback> {

    override fun accept(playback: Playback) {
        viewModel.playback = playback
        viewModel.playerStateLiveData.postValue(playback.state)
    }
}
