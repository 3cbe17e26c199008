package app.podcast.details

import io.reactivex.functions.Consumer

internal class DownloadErrorConsumer(private val presenter: PodcastDetailsViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // SecurityException gets its own event code, and every other failure shares one. Posted,
        // as this runs on the download task's io thread.
        if (t is SecurityException) {
            presenter.eventLiveData.postValue(1)
        } else {
            presenter.eventLiveData.postValue(2)
        }
    }
}
