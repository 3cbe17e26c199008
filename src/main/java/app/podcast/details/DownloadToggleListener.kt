package app.podcast.details

import android.content.DialogInterface
import android.view.View
import android.widget.Checkable
import app.analytics.Analytics

/**
 * Handles confirmation from the download dialog. The checkbox's state at click time picks the
 * action: checked deletes, unchecked downloads.
 */
class DownloadToggleListener(

    private val fragment: PodcastDetailsFragment,
    private val checkBox: View

) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // checkBox must implement Checkable, or this cast throws ClassCastException.
        if ((checkBox as Checkable).isChecked) {
            deletePodcast()
            logDeleteClickedEvent()
        } else {
            downloadPodcast()
            logDownloadClickedEvent()
        }
    }

    private fun deletePodcast() {
        s.a.t.e.d.d(DeletePodcastCallable(viewModel))
                .g(s.a.x.a.d_4)
                .c(StartNetworkDownloadConsumer(viewModel))
                .d()
    }

    private fun downloadPodcast() {
        s.a.t.e.d.b(s.a.t.e.d
                .d(PodcastDownloadTask(viewModel))
                .g(s.a.x.a.d_4)
                .c(DownloadStartConsumer(viewModel)),
                DownloadErrorConsumer(viewModel))
                .d()
    }

    private fun logDeleteClickedEvent() {
        Analytics.logEvent(analytics, "kiss_podcast_details_delete_clicked")
    }

    private fun logDownloadClickedEvent() {
        Analytics.logEvent(analytics, "kiss_podcast_details_download_clicked")
    }

    /**
     * This is read through the fragment on every access, not captured at construction.
     */
    private val viewModel: PodcastDetailsViewModel get() = fragment.viewModel

    private val analytics get() = fragment.analytics
}
