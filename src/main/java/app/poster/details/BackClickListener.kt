/*
 * Sends toolbar back-arrow clicks to the hosting activity; does nothing once the fragment is
 * detached.
 */
package app.poster.details

import android.view.View

class BackClickListener(private val fragment: PosterDetailsFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.activity?.onBackPressed()
    }
}
