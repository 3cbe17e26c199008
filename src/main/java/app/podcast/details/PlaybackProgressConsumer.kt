package app.podcast.details

import com.brasania.kissfm.models.PlaybackProgress
import s.a.s.e_2

class PlaybackProgressConsumer(
    private val viewModel: PodcastDetailsViewModel
) : e_2<Any> {

    override fun a(progress: Any?) {
        // A null or non-progress input throws on the cast.
        viewModel.progressLiveData.j(progress as PlaybackProgress)
    }
}
