package app.podcast.details

import com.brasania.kissfm.models.Podcast
import io.reactivex.functions.Consumer

internal class DownloadStartConsumer(private val presenter: PodcastDetailsViewModel) : Consumer<Unit> {
    /**
     * Shows the podcast as downloading at once, before the observed state arrives.
     */
    override fun accept(t: Unit) {
        presenter.currentPodcast.state = Podcast.State.DOWNLOADING

        // Posted, as this runs on the download task's io thread.
        presenter.currentPodcastLiveData.postValue(presenter.currentPodcast)

        presenter.observeDownloadState()
    }
}
