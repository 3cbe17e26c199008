/*
 * Handles the share menu item by sending a plain-text chooser with the current news title and the
 * store link, then logging the share event.
 */
package app.news.details

import android.content.Intent
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.brasania.kissfm.R
import com.brasania.kissfm.models.News

internal class ToolbarMenuListener(
        private val fragment: NewsDetailsFragment,
        news: News
) : Toolbar.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_share) {
            val storeLink = fragment.getString(R.string.general_playstore_link)
            // The title comes from latestNews at tap time; before any emission arrives it is null,
            // and the fixed fallback title is used.
            val newsItem = fragment.viewModel.latestNews.value
            val title = newsItem?.title ?: "Interesting news"
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, fragment.getString(R.string.news_details_share_message, title, storeLink))
            sendIntent.type = "text/plain"
            fragment.requireActivity().startActivity(Intent.createChooser(sendIntent, "Choose an app"))
            fragment.analytics.logEvent("kiss_news_share_clicked")
        }
        // Returns false for every item, including after a share, so the click is reported as not
        // consumed.
        return false
    }
}
