/*
 * Shows one poster whose id comes from the fragment arguments. The poster is streamed from the
 * database into the view model's LiveData, and observers render its date, title, like state and
 * image. The toolbar handles back and share, the like button adjusts the repository counter and
 * records statistics, and tapping the photo toggles the controls. viewModel.posterId must be set
 * before the streams start and before any like click, because the statistics consumers read it.
 * Subscriptions kept in the view model's disposables are cleared with each view.
 */
package app.poster.details

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.github.chrisbanes.photoview.PhotoView
import com.brasania.kissfm.R
import com.brasania.kissfm.ui.widget.CheckableImageView
import app.analytics.Analytics
import app.ui.click.onClick
import app.util.MessageUtils
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.util.concurrent.atomic.AtomicBoolean

class PosterDetailsFragment : Fragment() {

    companion object {
        /**
         * Read with getInt, so a missing value gives 0 as the poster id.
         */
        const val PARAM_POSTER_ID = "PARAM_POSTER_ID"
        private const val PARAM_SCALE = "param_scale"
    }

    /**
     * Resolved on first use without locking.
     */
    val viewModel: PosterDetailsViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<PosterDetailsViewModel>() }

    /**
     * Assigned first in onActivityCreated, before the poster observer that uses it can run.
     */
    private lateinit var glide: RequestManager

    /**
     * Internal so ShareMenuListener can log its share event.
     */
    internal val analytics: Analytics by lazy(LazyThreadSafetyMode.NONE) { get<Analytics>() }

    /**
     * Last image URL handed to Glide, so poster updates that only change the title or like state
     * skip reloading the image.
     */
    private var lastImageUrl: String? = null

    // Makes sure the zoom event is logged only once per screen
    private val scaleLogged = AtomicBoolean(false)

    /**
     * Inflated without attaching; later lookups all go through requireView().
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.poster_details_fragment, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Glide requests are tied to this fragment's lifecycle.
        glide = Glide.with(this)

        // Without arguments no poster is loaded, but the toolbar, buttons and observers below are
        // still wired.
        arguments?.let { args ->
            with(viewModel) {
                val posterId = args.getInt(PARAM_POSTER_ID)

                // A null bundle means first creation, so a rotation with a saved bundle does not
                // mark the poster viewed a second time.
                val fresh: Boolean = savedInstanceState == null

                // Set before the streams and click handlers that read posterId through the view
                // model.
                this.posterId = posterId

                // The poster stream runs on the IO thread, and its subscription is disposed when
                // this view is destroyed.
                repository.appDatabase.posterDao().getPosterByExternalId(posterId)
                    .subscribeOn(Schedulers.io())
                    .doOnNext(PosterObserver(this))
                    .subscribe({}, { MessageUtils.log("kiss/PosterDetailsFragment", "Error reading poster ${it.message}") })
                    .let { disposables.add(it) }

                if (fresh) {
                    // Not added to disposables, so clearing them in onDestroyView does not cancel
                    // it; on success a VIEW statistic is saved.
                    repository.appDatabase.posterDao().markViewed(posterId)
                        .subscribeOn(Schedulers.io())
                        .doOnSuccess(ViewStatisticsConsumer(this, posterId))
                        .subscribe({}, { MessageUtils.log("kiss/PosterDetailsFragment", "Error marking poster viewed ${it.message}") })
                }
            }
        }

        // The listeners get the fragment so they can reach its view, activity and view model.
        val toolbar: Toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.apply {
            setNavigationIcon(R.drawable.ic_back_button)
            setNavigationOnClickListener(BackClickListener(this@PosterDetailsFragment))
            inflateMenu(R.menu.share_menu)
            setOnMenuItemClickListener(ShareMenuListener(this@PosterDetailsFragment))
        }

        // Observers use viewLifecycleOwner, so they stop with the view and are added again for
        // each new view.
        viewModel.apply {
            poster.observe(viewLifecycleOwner, Observer {
                requireView().findViewById<TextView>(R.id.date).text = it.formattedDate
                requireView().findViewById<TextView>(R.id.title).text = it.title
                requireView().findViewById<CheckableImageView>(R.id.btn_like).isChecked = it.isLiked

                // Example: toggling a like re-emits the same poster with the same image, so this
                // is false and no new load starts.
                if (it.image != lastImageUrl) {
                    lastImageUrl = it.image

                    // Spinner on, error off before loading; PosterImageTarget hides the spinner on
                    // success or failure.
                    requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.error).visibility = View.GONE
                    // The thumbnail request is shown while the full image loads and is kept out of
                    // the memory cache.
                    glide
                        .load(it.image)
                        .thumbnail(
                            glide.load(it.thumb).skipMemoryCache(true)
                        )
                        .into(PosterImageTarget(this@PosterDetailsFragment))
                }
            })
            // Driven by photo taps, which post the flipped controlsVisible flag.
            controlsVisibility.observe(viewLifecycleOwner, Observer {
                requireView().findViewById<Group>(R.id.control_group).visibility = if (it) View.VISIBLE else View.GONE
            })
            // ShareMenuListener posts the saved file's content URI here; null values are ignored.
            shareUri.observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    Intent().apply {
                        action = Intent.ACTION_SEND
                        // Lets the chosen app read the FileProvider content URI.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        // The subject is added only when a poster has loaded, for example "[date]
                        // title".
                        poster.value?.let { poster ->
                            putExtra(Intent.EXTRA_SUBJECT, "[${poster.formattedDate}] ${poster.title}")
                        }
                        putExtra(Intent.EXTRA_EMAIL, arrayOf<String>())
                        putExtra(Intent.EXTRA_TEXT, getString(R.string.share_body_from_app))
                        // The MIME type is taken from the content resolver for this URI.
                        setDataAndType(it, requireActivity().contentResolver.getType(it))
                        putExtra(Intent.EXTRA_STREAM, it)
                    }.let {
                        requireActivity().startActivity(Intent.createChooser(it, "Choose an app"))
                    }
                }
            })
        }

        // Checked mirrors the poster's isLiked: checked sends -1 and an unlike statistic,
        // unchecked sends +1 and a like statistic. These calls are not added to disposables.
        requireView().findViewById<CheckableImageView>(R.id.btn_like)
            .onClick {
                with(viewModel) {
                    if ((it as CheckableImageView).isChecked) {
                        repository.incrementCounter(posterId, -1)
                            .subscribeOn(Schedulers.io())
                            .doOnSuccess(UnlikeStatisticsConsumer(this))
                            .subscribe({}, { MessageUtils.log("kiss/PosterDetailsFragment", "Error sending poster unlike ${it.message}") })
                        analytics.logEvent("kiss_posters_unlike_clicked")
                    } else {
                        repository.incrementCounter(posterId, 1)
                            .subscribeOn(Schedulers.io())
                            .doOnSuccess(LikeStatisticsConsumer(this))
                            .subscribe({}, { MessageUtils.log("kiss/PosterDetailsFragment", "Error sending poster like ${it.message}") })
                        analytics.logEvent("kiss_posters_like_clicked")
                    }
                }
            }

        requireView().findViewById<PhotoView>(R.id.photo).apply {
            setOnClickListener {
                with(viewModel) {
                    // Flips the flag and posts it, e.g. true becomes false and the control group
                    // is hidden.
                    controlsVisible = !controlsVisible
                    controlsVisibility.postValue(controlsVisible)
                    analytics.logEvent("kiss_posters_poster_tap")
                }
            }
            // Matrix changes fire on each zoom or pan; compareAndSet lets only the first change
            // log, with the scale at that moment.
            setOnMatrixChangeListener { _ ->
                if (scaleLogged.compareAndSet(false, true)) {
                    scale.let { scale ->
                        analytics.logEvent("kiss_posters_poster_scale", mapOf(PARAM_SCALE to scale))
                    }
                }
            }
        }
    }

    /**
     * clear() leaves the container usable for the next view; dispose() only happens in the view
     * model's onCleared.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The screen's subscriptions end with its view, so a new view does not add a second set.
        viewModel.disposables.clear()
    }

    override fun onResume() {
        super.onResume()

        // Logged on every resume, not only on first display.
        analytics.logScreen("kiss/PosterDetailsFragment")
    }
}
