/*
 * Handles the toolbar's share item by offering a plain-text message through the system chooser.
 * The message combines the current album's name, which is empty if no album has loaded yet, with
 * the store link string, and a share event is then logged. Every item click, whether share or not,
 * returns false.
 */
package app.photo.details

import android.content.Intent
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.brasania.kissfm.R

class ShareMenuListener(private val photoDetailsFragment: PhotoDetailsFragment) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_share) {
            val shareLink = photoDetailsFragment.getString(R.string.general_playstore_link)
            val album = photoDetailsFragment.viewModel.album.value
            val sendIntent = Intent().apply {
                this.action = Intent.ACTION_SEND
                this.putExtra(Intent.EXTRA_TEXT,
                        photoDetailsFragment.getString(R.string.photos_details_share_message, album?.name ?: "", shareLink))
                this.type = "text/plain"
            }

            photoDetailsFragment.requireActivity().startActivity(Intent.createChooser(sendIntent, "Choose an app"))
            photoDetailsFragment.logger.logEvent("kiss_photos_share_clicked")
        }
        return false
    }
}
