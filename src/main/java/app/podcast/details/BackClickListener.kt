/*
 * A back tap asks the fragment's activity, if attached, to go back.
 */
package app.podcast.details

import android.view.View

class BackClickListener(

    private val fragment: PodcastDetailsFragment

) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.activity?.onBackPressed()
    }
}
