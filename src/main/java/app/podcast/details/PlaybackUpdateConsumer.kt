package app.podcast.details

import com.brasania.kissfm.models.Playback
import io.reactivex.functions.Consumer

class PlaybackUpdateConsumer(
    private val viewModel: PodcastDetailsViewModel
) : Consumer<Any> {

    override fun accept(playback: Any) {
        // Any input that is not a Playback throws ClassCastException.
        playback as Playback
        viewModel.playback = playback
        viewModel.playerStateLiveData.postValue(playback.state)
    }
}
