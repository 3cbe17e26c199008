/*
 * Handles the negative button of the download dialog by logging one analytics event through the
 * fragment's analytics; nothing else changes.
 */
package app.podcast.details

import android.content.DialogInterface

class DownloadCancelListener(

    private val fragment: PodcastDetailsFragment

) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        logCancelClickedEvent()
    }

    private fun logCancelClickedEvent() {
        analytics.logEvent("kiss_podcast_details_download_alert_negative")
    }

    private val analytics get() = fragment.analytics
}
