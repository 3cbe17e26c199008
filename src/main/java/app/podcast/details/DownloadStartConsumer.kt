package app.podcast.details

import com.brasania.kissfm.models.Podcast
import io.reactivex.functions.Consumer

internal class DownloadStartConsumer(private val viewModel: PodcastDetailsViewModel) : Consumer<Unit> {
    /**
     * Shows the podcast as downloading at once, before the observed state arrives.
     */
    override fun accept(t: Unit) {
        viewModel.currentPodcast.state = Podcast.State.DOWNLOADING

        // Posted, as this runs on the download task's io thread.
        viewModel.currentPodcastLiveData.postValue(viewModel.currentPodcast)

        viewModel.observeDownloadState()
    }
}
