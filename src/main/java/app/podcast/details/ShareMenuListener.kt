/*
 * Handles toolbar menu taps. The share item builds a plain-text message from the shown podcast and
 * the store link, opens the system chooser, then logs an analytics event.
 */
package app.podcast.details

import android.content.Intent
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.brasania.kissfm.R

class ShareMenuListener(

    private val fragment: PodcastDetailsFragment

) : Toolbar.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_share) {
            val playstoreLink = fragment.getString(R.string.general_playstore_link)
            // Null before the first post; the message then falls back to fixed names.
            val podcast = viewModel.currentPodcastLiveData.value
            Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, fragment.getString(R.string.podcast_details_share_message,
                        podcast?.name ?: "Podcast",
                        podcast?.artist ?: "Example Radio",
                        podcast?.dateStrLong ?: "now", playstoreLink))
                type = "text/plain"
            }.let {
                // requireActivity throws if the fragment is no longer attached.
                fragment.requireActivity()
                        .startActivity(Intent.createChooser(it, "Choose an app"))
            }
            logShareClickedEvent()
        }
        // Returns false for every item, share included, so the tap is reported as not consumed.
        return false
    }

    private fun logShareClickedEvent() {
        analytics.logEvent("kiss_podcast_details_share_clicked")
    }

    private val viewModel: PodcastDetailsViewModel get() = fragment.viewModel

    private val analytics get() = fragment.analytics
}
