/*
 * Sends a back press to the fragment's activity, and does nothing once the fragment is detached.
 */
package app.photo.details

import android.view.View

class BackClickListener(private val photoDetailsFragment: PhotoDetailsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        photoDetailsFragment.activity?.onBackPressed()
    }
}
