/*
 * Receives Glide's result for the poster image. On failure it hides the spinner and shows the
 * error text. On success it hides both and puts the drawable into the PhotoView. Each callback
 * looks up views through requireView(), so it expects the fragment's view to still exist.
 */
package app.poster.details

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.github.chrisbanes.photoview.PhotoView
import com.brasania.kissfm.R

class PosterImageTarget(private val fragment: PosterDetailsFragment) : SimpleTarget<Drawable>() {
    override fun onLoadFailed(errorDrawable: Drawable?) {
        fragment.requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        fragment.requireView().findViewById<TextView>(R.id.error).visibility = View.VISIBLE
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        fragment.requireView().findViewById<TextView>(R.id.error).visibility = View.GONE
        fragment.requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        fragment.requireView().findViewById<PhotoView>(R.id.photo).let {
            it.setImageDrawable(resource)
        }
    }

}
