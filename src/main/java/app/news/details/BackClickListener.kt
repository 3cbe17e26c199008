/*
 * Handles the toolbar navigation tap by asking the fragment's host activity to go back, and does
 * nothing when the fragment is detached.
 */
package app.news.details

import android.view.View
import com.brasania.kissfm.models.News

internal class BackClickListener(
        private val fragment: NewsDetailsFragment,
        news: News
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.activity?.onBackPressed()
    }
}
