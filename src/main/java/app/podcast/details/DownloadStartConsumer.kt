package app.podcast.details

import com.brasania.kissfm.models.Podcast
import io.reactivex.functions.Consumer

internal class DownloadStartConsumer(private val presenter: PodcastDetailsViewModel) : Consumer<Unit> {
    /**
     * Shows the podcast as downloading at once, before the observed state arrives.
     */
    override fun accept(t: Unit) {
        presenter.podcast.state = Podcast.State.DOWNLOADING

        presenter.currentPodcastLiveData.value = presenter.podcast

        presenter.observeDownloadState()
    }
}
