/*
 * Handles the download dialog's confirm button, where the checkbox state picks the action. A
 * checked box removes the downloaded copy through the view model and an unchecked one starts a
 * download, and each action then logs its own analytics event.
 */
package app.podcast.details

import android.content.DialogInterface
import android.view.View
import android.widget.Checkable

class DownloadToggleListener(

    private val fragment: PodcastDetailsFragment,
    private val checkBox: View

) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // The checkBox passed in must be a Checkable view for this cast to succeed.
        if ((checkBox as Checkable).isChecked) {
            deletePodcast()
            logDeleteClickedEvent()
        } else {
            downloadPodcast()
            logDownloadClickedEvent()
        }
    }

    private fun deletePodcast() {
        viewModel.delete()
    }

    private fun downloadPodcast() {
        viewModel.download()
    }

    private fun logDeleteClickedEvent() {
        analytics.logEvent("kiss_podcast_details_delete_clicked")
    }

    private fun logDownloadClickedEvent() {
        analytics.logEvent("kiss_podcast_details_download_clicked")
    }

    private val viewModel: PodcastDetailsViewModel get() = fragment.viewModel

    private val analytics get() = fragment.analytics
}
