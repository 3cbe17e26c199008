package app.podcast.details

import com.brasania.kissfm.models.PlaybackProgress
import io.reactivex.functions.Consumer

class PlaybackProgressConsumer(
    private val viewModel: PodcastDetailsViewModel
) : Consumer<Any> {

    override fun accept(progress: Any) {
        // A null or non-progress input throws on the cast.
        viewModel.progressLiveData.postValue(progress as PlaybackProgress)
    }
}
