package app.podcast.details

import io.reactivex.functions.Consumer

internal class DownloadErrorConsumer(private val viewModel: PodcastDetailsViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // SecurityException gets its own event code, and every other failure shares one. Posted,
        // as this runs on the download task's io thread.
        if (t is SecurityException) {
            viewModel.eventLiveData.postValue(1)
        } else {
            viewModel.eventLiveData.postValue(2)
        }
    }
}
