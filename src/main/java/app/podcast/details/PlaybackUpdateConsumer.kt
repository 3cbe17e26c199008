package app.podcast.details

import com.brasania.kissfm.models.Playback
import s.a.s.e_2

class PlaybackUpdateConsumer(
    private val viewModel: PodcastDetailsViewModel
) : e_2<Any> {

    override fun a(playback: Any) {
        // Any input that is not a Playback throws ClassCastException.
        playback as Playback
        viewModel.playback = playback
        viewModel.playerStateLiveData.j(playback.state)
    }
}
