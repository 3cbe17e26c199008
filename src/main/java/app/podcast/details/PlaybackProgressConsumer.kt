/*
 * Posts each progress update to progressLiveData; postValue works from the io thread, and quick
 * updates may merge into the latest.
 */
package app.podcast.details

import com.brasania.kissfm.models.PlaybackProgress
import io.reactivex.functions.Consumer

class PlaybackProgressConsumer(
    private val viewModel: PodcastDetailsViewModel
) : Consumer<PlaybackProgress> {

    override fun accept(progress: PlaybackProgress) {
        viewModel.progressLiveData.postValue(progress)
    }
}
