/*
 * Shows one podcast's details and player controls, and lists the related podcasts. The podcast
 * arrives through the fragment arguments and is handed to the view model. The view model then
 * drives the UI through LiveData observers for the current podcast, the list, the player state,
 * playback progress, download progress and error events. Clicks and seek-bar gestures call back
 * into the view model, and most of them also log an analytics event. The isSeeking flag is shared
 * between the seek-bar callbacks and the progress observer, so a drag is not overwritten by
 * incoming progress.
 */
package app.podcast.details

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.transition.Fade
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.Analytics
import app.analytics.formatTime
import app.ui.click.onClick
import app.transition.DetailsTransition
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.brasania.kissfm.R
import com.brasania.kissfm.models.PlayerState
import com.brasania.kissfm.models.Podcast
import com.brasania.kissfm.ui.widget.CheckableImageView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class PodcastDetailsFragment : Fragment(), PodcastAdapter.PodcastClickListener, SeekBar.OnSeekBarChangeListener {
    companion object {
        const val TAG = "kiss/PodcastDetailsFragment"

        /**
         * Stores the podcast under "param_podcast", the same key that onActivityCreated reads
         * back, and sets the shared-element and fade transitions before the fragment is shown.
         */
        fun newInstance(podcast: Podcast) = PodcastDetailsFragment().apply {
            sharedElementEnterTransition = DetailsTransition()
            sharedElementReturnTransition = DetailsTransition()
            enterTransition = Fade()
            arguments = bundleOf("param_podcast" to podcast)
        }
    }

    /**
     * Stays -1 until onAttach reads the configuration, and decides whether the current-podcast
     * observer fills separate artist and date fields or one combined landscape line.
     */
    private var orientation: Int = -1
    private lateinit var podcastAdapter: PodcastAdapter
    internal val viewModel: PodcastDetailsViewModel by viewModel()
    private lateinit var glide: RequestManager
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch. While it is true, the
     * progress observer skips its updates so the thumb stays where the user is dragging it.
     */
    private var isSeeking = false
    internal val analytics: Analytics by inject()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The request manager is bound to this fragment, so image loads follow the fragment's
        // lifecycle.
        glide = Glide.with(this)
        orientation = resources.configuration.orientation
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.podcast_details_fragment, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without a podcast argument the method returns here, leaving no listeners or observers
        // registered.
        val extPodcast = arguments?.run { getParcelable<Podcast>("param_podcast") } ?: return
        viewModel.setExternalPodcast(extPodcast)

        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationIcon(R.drawable.ic_back_button)
            setNavigationOnClickListener { requireActivity().onBackPressed() }
            inflateMenu(R.menu.share_menu)
            setOnMenuItemClickListener(ShareMenuListener(this@PodcastDetailsFragment))
        }

        podcastAdapter = PodcastAdapter(requireContext(), this)
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.list).adapter = podcastAdapter
        requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            ).apply { requireContext().getDrawable(R.drawable.song_divider)?.let { setDrawable(it) } }
        )
        requireView().findViewById<RecyclerView>(R.id.list).setHasFixedSize(true)
        requireView().findViewById<SeekBar>(R.id.song_progress_bar).setOnSeekBarChangeListener(this)
        // The bar stays disabled until a progress update reports a non-zero duration, as in the
        // progress observer below.
        requireView().findViewById<SeekBar>(R.id.song_progress_bar).isEnabled = false
        val downloadingTemplate = getString(R.string.podcast_details_downloading_template)

        requireView().findViewById<CheckableImageView>(R.id.btn_download).onClick {
            // The checked state mirrors the podcast's isDeletable value set by the current-podcast
            // observer. Checked offers deletion, unchecked offers download, and the positive
            // button inverts the local copy to pick the action: checked becomes false and calls
            // delete().
            var isChecked = (it as Checkable).isChecked
            AlertDialog.Builder(requireContext())
                .setMessage(
                    if (isChecked) {
                        R.string.podcast_details_delete_desc
                    } else {
                        R.string.podcast_details_download_desc
                    }
                )
                .setPositiveButton(if (isChecked) R.string.podcast_details_delete else R.string.podcast_details_download) { _, _ ->
                    isChecked = !isChecked
                    if (isChecked) {
                        viewModel.download()
                    } else {
                        viewModel.delete()
                    }
                }
                .setNegativeButton(getString(R.string.general_cancel)) { _, _ -> }
                .show()
            // Logged as soon as the dialog is shown, whatever the user chooses afterwards.
            analytics.logEvent("kiss_podcast_details_download_alert")
        }

        requireView().findViewById<AppCompatImageView>(R.id.btn_prev).onClick {
            viewModel.setPrevPodcast()
            analytics.logEvent("kiss_podcast_details_prev_clicked")
        }
        requireView().findViewById<AppCompatImageView>(R.id.btn_next).onClick {
            viewModel.setNextPodcast()
            analytics.logEvent("kiss_podcast_details_next_clicked")
        }
        requireView().findViewById<CheckableImageView>(R.id.btn_play).onClick {
            // Checked means playing or buffering, as set by the player-state observer, so a click
            // on a checked button pauses.
            if ((it as Checkable).isChecked) {
                viewModel.pause()
                analytics.logEvent("kiss_podcast_details_pause_clicked")
            } else {
                viewModel.play()
                analytics.logEvent("kiss_podcast_details_play_clicked")
            }
        }

        requireView().findViewById<CheckableImageView>(R.id.btn_like).onClick {
            if ((it as Checkable).isChecked) {
                viewModel.unlike()
                analytics.logEvent("kiss_podcast_details_unlike_clicked")
            } else {
                viewModel.like()
                analytics.logEvent("kiss_podcast_details_like_clicked")
            }
        }

        viewModel.currentPodcastLiveData.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.name).text = it.name
            // The image view's tag remembers the last loaded image, so re-emissions of the same
            // podcast (for example after a like) do not reload the artwork.
            if (requireView().findViewById<ImageView>(R.id.img_podcast).tag != it.image) {
                requireView().findViewById<ImageView>(R.id.img_podcast).tag = it.image
                glide.load(it.image).centerCrop()
                    .into(requireView().findViewById<ImageView>(R.id.img_podcast))
                // The cover view is missing from some layouts, so a null lookup simply skips the
                // second load.
                requireView().findViewById<ImageView>(R.id.img_cover)
                    ?.apply { glide.load(it.image).centerCrop().into(this) }
            }

            // Orientation comes from onAttach. In portrait the date and the download-state label
            // have their own views, which may be absent, hence the safe calls.
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                requireView().findViewById<TextView>(R.id.artist).text = it.artist
                requireView().findViewById<TextView>(R.id.date)?.run { text = it.dateStrLong }
                requireView().findViewById<TextView>(R.id.state)?.run {
                    visibility =
                        if (it.shouldTrackDownloadState()) View.VISIBLE else View.GONE
                }
            } else {
                // Example: with artist "Ann" and date text "XY" the line is "Ann - XY". The span
                // runs from index 4 to 8, so "- XY" is drawn at 80% size while the artist keeps
                // full size.
                val artistText = "${it.artist} - ${it.dateStrLong}"
                requireView().findViewById<TextView>(R.id.artist).text =
                    SpannableString(artistText).apply {
                        setSpan(RelativeSizeSpan(0.8f), it.artist.length + 1, artistText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
            }
            // Highlights the current podcast in the list by its external id.
            podcastAdapter.select(it.externalId)
            requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)?.apply { title = it.name }
            requireView().findViewById<CheckableImageView>(R.id.btn_like).isChecked = it.isLiked
            requireView().findViewById<CheckableImageView>(R.id.btn_download).isChecked = it.isDeletable
        }

        viewModel.podcastsLiveData.observe(viewLifecycleOwner) {
            podcastAdapter.podcasts = it
            podcastAdapter.notifyDataSetChanged()
            // Previous and next are enabled only when the list holds at least two podcasts.
            requireView().findViewById<AppCompatImageView>(R.id.btn_prev).isEnabled = it.size > 1
            requireView().findViewById<AppCompatImageView>(R.id.btn_next).isEnabled = it.size > 1
        }

        viewModel.playerStateLiveData.observe(viewLifecycleOwner) {
            // Buffering counts as playing, so the play button shows its checked state while the
            // spinner is visible.
            requireView().findViewById<CheckableImageView>(R.id.btn_play).isChecked =
                it == PlayerState.BUFFERING || it == PlayerState.PLAY
            if (it == PlayerState.BUFFERING) {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.pb_buffering).show()
            } else {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.pb_buffering).hide()
            }

            if (it == PlayerState.STOP) {
                analytics.logEvent("kiss_podcast_details_podcast_end")
            }
        }

        viewModel.progressLiveData.observe(viewLifecycleOwner) {
            if (!isSeeking) {
                requireView().findViewById<SeekBar>(R.id.song_progress_bar).apply {
                    // The duration is truncated to Int to serve as the bar's max. The duration
                    // label and the enabled flag are only updated when that max changes.
                    val newMax = it.duration.toInt()
                    if (newMax != max) {
                        max = newMax

                        // A zero duration shows a placeholder and, through the next assignment,
                        // keeps the bar disabled.
                        if (it.duration == 0L) {
                            requireView().findViewById<TextView>(R.id.song_duration_time).text = "--:--"
                        } else {
                            requireView().findViewById<TextView>(R.id.song_duration_time).text = formatTime(it.duration)
                        }
                        isEnabled = newMax != 0
                    }

                    progress = it.progress.toInt()
                    // The secondary progress shows how much has buffered beyond the playback
                    // position.
                    secondaryProgress = it.bufferProgress.toInt()
                    requireView().findViewById<TextView>(R.id.song_progress_time).text = formatTime(it.progress)
                }
            }
        }

        viewModel.downloadProgressLiveData.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.state)?.apply {
                // The template is formatted with the emitted percentage. The label hides only at
                // exactly 100 and stays visible for any other value, including null.
                text = String.format(downloadingTemplate, it)
                visibility = if (it != null && it == 100) View.GONE else View.VISIBLE
            }
        }

        viewModel.eventLiveData.observe(viewLifecycleOwner) {
            AlertDialog.Builder(requireContext())
                .setCancelable(true)
                .setMessage(
                    if (it == 1) {
                        R.string.podcast_details_download_error_security
                    } else {
                        R.string.podcast_details_download_error_general
                    }
                )
                .setPositiveButton(R.string.general_ok) { _, _ -> }
                .show()
            analytics.logEvent("kiss_podcast_details_download_error", mapOf("param_type" to it))
        }

    }


    override fun onDestroyView() {
        // Detaches the adapter before the view hierarchy is torn down.
        requireView().findViewById<RecyclerView>(R.id.list).adapter = null
        super.onDestroyView()
    }

    override fun onPodcastClick(podcast: Podcast) {
        // A tap in the list makes that podcast current, and the current-podcast observer then
        // refreshes the header and the selection.
        viewModel.setPodcast(podcast)
        analytics.logEvent("kiss_podcast_details_podcast_selected")
    }

    override fun onResume() {
        super.onResume()
        analytics.logScreen("kiss/PodcastDetailsFragment")
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user drags during a tracked touch update the time label. Programmatic progress
        // changes come from the observer, which writes the label itself.
        if (fromUser && isSeeking) {
            requireView().findViewById<TextView>(R.id.song_progress_time).text = formatTime(progress.toLong())
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        isSeeking = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Sends the final thumb position to the view model before clearing the flag, so observer
        // updates resume only after the seek has been requested.
        viewModel.seek(seekBar.progress)
        isSeeking = false
        analytics.logEvent("kiss_podcast_details_podcast_seek")
    }
}
