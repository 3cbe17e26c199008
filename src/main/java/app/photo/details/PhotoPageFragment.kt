/*
 * Shows one zoomable photo inside the details pager, loaded with Glide from the URL passed under
 * PARAM_PHOTO_URL. A progress bar shows until Glide reports success or failure, and a failure also
 * shows the error text. Zoom changes and taps are pushed into the parent's DetailsViewModel, which
 * the details fragment observes to lock swiping and toggle its controls. Analytics events record
 * the first zoom change and every tap.
 */
package app.photo.details

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.analytics.Analytics
import com.brasania.kissfm.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PhotoPageFragment : Fragment() {

    private val logger: Analytics by inject()
    // Shared with the parent details fragment
    private val viewModel by lazy {
        // Lazy, so the parent fragment is looked up only on first use inside a listener, after the
        // page is attached.
        requireParentFragment().getViewModel<DetailsViewModel>()
    }
    /**
     * Ensures the scale event is logged at most once per page fragment instance.
     */
    private val scaleTracked = AtomicBoolean(false)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.photo_album_page_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without arguments the page stays blank, and no load or listeners are set.
        val args = arguments ?: return
        val photoUrl = args.getString(PARAM_PHOTO_URL)

        // The Glide listener below flips these two views, and until it runs only the progress bar
        // shows.
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.error).visibility = View.GONE
        Glide.with(this).load(photoUrl)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.error).visibility = View.VISIBLE
                        // Returning false lets Glide carry on with its normal failure handling on
                        // the target.
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.error).visibility = View.GONE
                        // Returning false lets Glide put the drawable into the PhotoView itself.
                        return false
                    }
                })
                .into(requireView().findViewById<PhotoView>(R.id.photo))
        // Lets the user zoom up to five times the fitted size.
        requireView().findViewById<PhotoView>(R.id.photo).maximumScale = 5f
        // Fires on every zoom or pan. For example, a scale of 1.004 posts true to defaultScale and
        // a scale of 1.5 posts false.
        requireView().findViewById<PhotoView>(R.id.photo).setOnMatrixChangeListener {
            // A scale within 1% of 1f counts as unzoomed, so the rounding left by zooming back out
            // does not block pager swipes. Any other scale blocks them.
            viewModel.defaultScale.postValue(abs(requireView().findViewById<PhotoView>(R.id.photo).scale - 1f) < 0.01f)
            // compareAndSet flips the flag only once, so only the first matrix change logs its
            // scale.
            if (scaleTracked.compareAndSet(false, true)) {
                logger.logEvent("kiss_photos__details_scale", mapOf("param_scale" to requireView().findViewById<PhotoView>(R.id.photo).scale))
            }
        }
        requireView().findViewById<PhotoView>(R.id.photo).setOnClickListener {
            // The flag lives in the shared view model, so a tap on any page toggles the same
            // controls and the state carries over between pages.
            viewModel.controlsVisible = !viewModel.controlsVisible
            viewModel.controlsLiveData.postValue(viewModel.controlsVisible)
            logger.logEvent("kiss_photos_details_tap")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Argument key that PhotoPagerAdapter writes and this fragment reads.
         */
        const val PARAM_PHOTO_URL = "PARAM_PHOTO_URL"
    }
}
