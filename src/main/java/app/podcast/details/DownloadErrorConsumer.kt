package app.podcast.details

import io.reactivex.functions.Consumer

internal class DownloadErrorConsumer(private val presenter: PodcastDetailsViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // SecurityException gets its own event code, and every other failure shares one.
        if (t is SecurityException) {
            presenter.eventLiveData.value = 1
        } else {
            presenter.eventLiveData.value = 2
        }
    }
}
