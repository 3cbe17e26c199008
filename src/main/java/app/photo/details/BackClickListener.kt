package app.photo.details

import android.view.View

/**
 * Toolbar back icon. Does nothing once the fragment has no activity.
 */
class BackClickListener(private val photoDetailsFragment: PhotoDetailsFragment) : View.OnClickListener {
    override fun onClick(p0: View) {
        photoDetailsFragment.activity?.onBackPressed()
    }
}
