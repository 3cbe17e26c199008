/*
 * Glide target that places the loaded news drawable into the fragment's image view once the
 * resource is ready.
 */
package app.news.details

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.brasania.kissfm.R

internal class NewsImageTarget(
        private val fragment: NewsDetailsFragment
) : SimpleTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, glideAnimation: Transition<in Drawable>?) {
        // The image view is looked up on each delivery, so the drawable always goes into the
        // fragment's current view.
        fragment.requireView().findViewById<ImageView>(R.id.image).setImageDrawable(resource)
    }
}
