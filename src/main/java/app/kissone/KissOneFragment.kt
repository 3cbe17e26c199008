/*
 * Shows a station screen with the current program's name and cover, the song now playing, a
 * history list of songs, a play/stop button and a webcam button. onCreateView inflates the layout,
 * and onActivityCreated then wires every view to KissOneViewModel's LiveData, observed with the
 * view lifecycle so observers stop when the view is destroyed. The view model polls only between
 * onResume and onPause. Tapping the current song or a history row copies it to the clipboard and
 * logs an analytics event that says which one was tapped.
 */
package app.kissone

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.click.onClick
import app.ui.drawer.BaseFragment
import app.util.DeviceUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.brasania.kissfm.R
import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.PlayerState
import com.brasania.kissfm.models.Song
import com.brasania.kissfm.models.Station
import com.brasania.kissfm.ui.kissonevideo.KissOneVideoActivity
import com.brasania.kissfm.ui.widget.CheckableImageView
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Acts as the history list's click listener, so PlaylistAdapter calls back into onSongClick.
 */
class KissOneFragment : BaseFragment(), PlaylistAdapter.Listener {

    /**
     * Koin resolves the view model lazily, on first access in onActivityCreated or onResume.
     */
    private val _viewModel: KissOneViewModel by viewModel()
    private lateinit var _glide: RequestManager
    private lateinit var _historyAdapter: PlaylistAdapter

    /**
     * Index that the history list scrolls back to when the adapter reports a change; 0 is the top
     * row.
     */
    companion object Defaults {
        const val defaultIndex = 0
    }

    override fun setupToolbar(toolbar: Toolbar?, title: String) {
        // Any orientation other than landscape, including an undefined one, counts as portrait.
        val isPortrait = resources.configuration.orientation !=
                Configuration.ORIENTATION_LANDSCAPE
        // In landscape the title is blanked and the toolbar keeps its margin.
        super.setupToolbar(toolbar, if (isPortrait) title else "")
        if (isPortrait) {
            (toolbar?.layoutParams as ViewGroup.MarginLayoutParams).topMargin = DeviceUtils
                .getStatusBarHeight(requireContext())
        }
    }

    /**
     * With a single value, the animator starts from the view's current alpha, so a fade works
     * whatever state the view was left in.
     */
    fun _animateAlpha(view: View, value: Float): ObjectAnimator =
        ObjectAnimator.ofFloat(view, "alpha", value)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        _glide = Glide.with(requireContext())
        setupToolbar(view!!.findViewById(R.id.toolbar), "Kiss FM")
        // Asks for stable ids, so the adapter must give each song a lasting id.
        _historyAdapter = PlaylistAdapter(this)
            .apply { setHasStableIds(true) }

        val history_list = view!!.findViewById<RecyclerView>(R.id.history_list)

        history_list.apply {

            layoutManager = LinearLayoutManager(this@KissOneFragment.context)

            adapter = _historyAdapter

            addItemDecoration(DividerItemDecoration(this@KissOneFragment.context, DividerItemDecoration.VERTICAL).apply {
                ContextCompat.getDrawable(requireContext(), R.drawable.song_divider)?.let { setDrawable(it) }
            })

            // Tells the list that its size does not depend on its adapter's contents.
            setHasFixedSize(true)

            // Item change animations are turned off; list changes are shown by replaying the
            // layout animation instead.
            itemAnimator = null

            layoutAnimation =
                AnimationUtils.loadLayoutAnimation(this@KissOneFragment.context, R.anim.layout_animation_fall_down)
        }

        val program_name = view!!.findViewById<View>(R.id.program_name) as TextView
        val img_program_cover = view!!.findViewById<View>(R.id.img_program_cover) as ImageView

        _viewModel.programLive.observe(viewLifecycleOwner, Observer {
            program_name.text = it.name
            // Shows the bundled cover at once for a new program, before the remote image arrives.
            img_program_cover.setImageResource(R.drawable.kiss_one)
            _glide
                .load(it.image)
                .placeholder(R.drawable.kiss_one)
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        // Views are looked up again when the image arrives, so a load that
                        // finishes after the view is gone sets nothing.
                        view?.findViewById<ImageView>(R.id.img_program_cover)?.setImageDrawable(resource)
                        view?.findViewById<ImageView>(R.id.img_program)?.setImageDrawable(resource)
                    }

                    // Clearing the request leaves the last drawable in place.
                    override fun onLoadCleared(placeholder: Drawable?) = Unit
                })
        })

        val now_playing = view!!.findViewById<View>(R.id.now_playing) as LinearLayout
        _viewModel.songLive.observe(viewLifecycleOwner, Observer { song ->

            // fade the song text out, swap it, then fade it back in
            val out = AnimatorSet().apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator?) {
                        // Clears the listener so the text swap cannot run again for this set.
                        animator?.removeAllListeners()
                        // The text changes only after the fade-out ends, while both views are
                        // fully transparent.
                        view?.findViewById<TextView>(R.id.artist)?.text = song.artist
                        view?.findViewById<TextView>(R.id.name)?.text = song.name
                    }
                })
                playTogether(
                    _animateAlpha(view!!.findViewById(R.id.artist), 0.0f),
                    _animateAlpha(view!!.findViewById(R.id.name), 0.0f)
                )
            }
            val `in` = AnimatorSet().apply {
                playTogether(
                    _animateAlpha(view!!.findViewById(R.id.artist), 1.0f),
                    _animateAlpha(view!!.findViewById(R.id.name), 1.0f)
                )
            }
            // The parent's 200 ms duration applies to each child animation, so the fade-out takes
            // 200 ms, the fade-in another 200 ms, about 400 ms in all. The set is kept so onPause
            // can end it.
            nowPlayingAnimator = AnimatorSet().apply {
                duration = 200
                interpolator = AccelerateDecelerateInterpolator()
                playSequentially(out, `in`)
                start()
            }

            // Each new song rebinds the click handler, so a tap always copies the latest song.
            now_playing.onClick {
                copySong(song)
                analytics.logEvent(
                    "kiss_one_copy_song_name",
                    mapOf("param_type" to "current")
                )
            }
        })

        _viewModel.songsLive.observe(viewLifecycleOwner, Observer {
            // The loader is hidden on the first list emission, even an empty one.
            view!!.findViewById<ProgressBar>(R.id.playlist_loader).visibility = View.GONE
            // handle change set
            if (_historyAdapter.updateSongs(it)) {
                view!!.findViewById<RecyclerView>(R.id.history_list).scrollToPosition(Defaults.defaultIndex)
                view!!.findViewById<RecyclerView>(R.id.history_list).scheduleLayoutAnimation()
            }
        })
        // bind play
        _viewModel.stateLive.observe(viewLifecycleOwner, Observer {
            // change flag
            view!!.findViewById<CheckableImageView>(R.id.btn_play).isChecked =
                (it == PlayerState.BUFFERING || it == PlayerState.PLAY)
            // Buffering both checks the button and shows the spinner; PLAY checks the button with
            // no spinner. Any other state clears both.
            if (it == PlayerState.BUFFERING) {
                view!!.findViewById<ContentLoadingProgressBar>(R.id.pb_buffering).show()
            } else {
                view!!.findViewById<ContentLoadingProgressBar>(R.id.pb_buffering).hide()
            }
        })

        view!!.findViewById<View>(R.id.btn_play).onClick {
            val btnPlay = it as CheckableImageView
            // The button is toggled first, and its new state decides between play and stop. The
            // next stateLive value then sets it to the real player state.
            btnPlay.toggle()
            if (btnPlay.isChecked) {
                _viewModel.play(Playback().apply {
                    station = Station.KissOne

                    // If no song has arrived yet, the Playback keeps whatever song it had by
                    // default.
                    _viewModel.songLive.value?.apply {
                        song = this
                    }
                })
                analytics.logEvent("kiss_one_play_clicked")
            } else {
                _viewModel.stop()
                analytics.logEvent("kiss_one_stop_clicked")
            }
        }

        // Opens the station's video activity and logs the tap.
        view!!.findViewById<View>(R.id.btn_web_cam).onClick {

            requireContext().startActivity(
                Intent(context, KissOneVideoActivity::class.java)
            )

            analytics.logEvent("kiss_one_webcam_clicked")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.kiss_one_fragment, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter so the list no longer holds it once the view is torn down.
        view!!.findViewById<RecyclerView>(R.id.history_list).adapter = null
    }

    /**
     * Called by PlaylistAdapter for a history row; it uses the same copy path as the now-playing
     * tap, with a different event parameter.
     */
    override fun onSongClick(song: Song) {
        copySong(song)
        analytics.logEvent(
            "kiss_one_copy_song_name",
            mapOf("param_type" to "history")
        )
    }

    // Copies "artist - name" and confirms it with a toast; each caller logs its own event.
    private fun copySong(song: Song) {
        DeviceUtils.copyToClipboard(requireContext(), "${song.artist} - ${song.name}")
        Toast.makeText(
            requireContext(),
            R.string.kiss_one_song_copied_to_clipboard, Toast.LENGTH_SHORT
        ).show()
    }

    override fun onResume() {
        super.onResume()
        // Paired with stopUpdates in onPause, so polling runs only while the screen is resumed.
        _viewModel.startUpdates()
    }

    override fun onPause() {
        super.onPause()
        _viewModel.stopUpdates()
        // Ends any running fade, which jumps the views to their final alpha, and drops the
        // reference.
        nowPlayingAnimator?.let {
            it.end()
            nowPlayingAnimator = null
        }
    }

    override val screenName: String = "kiss/KissOneFragment"
    /**
     * The last fade started by songLive; it is null when no fade is tracked.
     */
    private var nowPlayingAnimator: AnimatorSet? = null
}
