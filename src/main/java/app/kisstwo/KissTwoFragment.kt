/*
 * Shows a swipeable station pager with tabs, the now-playing artist and name, and a song history
 * list, and keeps them in step with the view model's live data. onActivityCreated links the pager
 * and tabs, sets up the list, observes station position, current song, song list and player state,
 * and wires the play button. A song change runs a fade-out then a fade-in, and a listener on the
 * fade-out swaps the text while it is hidden. The repository subscription runs from onStart to
 * onStop, and onStop also ends any running song animation.
 */
package app.kisstwo

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.brasania.kissfm.R
import com.brasania.kissfm.models.PlayerState
import com.brasania.kissfm.models.Song
import com.brasania.kissfm.ui.widget.CheckableImageView
import app.repository.StationRepository
import app.ui.drawer.BaseFragment
import app.kissone.PlaylistAdapter
import app.util.DeviceUtils
import app.ui.click.onClick
import kotlinx.android.synthetic.main.kiss_two_fragment.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implementing PlaylistAdapter.Listener routes taps on history rows to onSongClick.
 */
class KissTwoFragment : BaseFragment(), PlaylistAdapter.Listener {
    val viewModel: PlayerViewModel by viewModel()
    /**
     * Lives as long as the fragment, so it outlasts each view built in onCreateView.
     */
    private val historyAdapter = PlaylistAdapter(this)
    override val screenName: String = "kiss/KissTwoFragment"
    /**
     * Holds the latest song animation so onStop can end it; each new song replaces the reference.
     */
    private var currentAnimator: AnimatorSet? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.kiss_two_fragment, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching releases the destroyed list from the adapter, which lives on with the
        // fragment.
        history_list.adapter = null
    }

    override fun onStart() {
        super.onStart()
        // Paired with unsubscribe in onStop, so updates are only requested while the fragment is
        // started.
        viewModel.kissTwoRepository.subscribe()
    }

    override fun onStop() {
        super.onStop()
        viewModel.kissTwoRepository.unsubscribe()
        // end() jumps the set to its final values, so the text is not left half faded when the
        // screen stops.
        currentAnimator?.end()
        currentAnimator = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar(toolbar, "Kiss FM 2.0")
        val stations = StationRepository.stations
        stations_pager.adapter = StationPagerAdapter(stations)
        // Tab taps move the pager and swipes move the selected tab, so both stay in step whichever
        // one the user touches.
        stations_tabs.setupWithViewPager(stations_pager)
        stations_tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(stations_pager))
        stations_pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(stations_tabs))
        stations_pager.addOnPageChangeListener(StationPageChangeListener(this))
        val layoutManager = LinearLayoutManager(context)
        history_list.layoutManager = layoutManager
        history_list.adapter = historyAdapter
        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val divider = ContextCompat.getDrawable(requireContext(), R.drawable.song_divider)
        // getDrawable can return null; the decoration then keeps its default divider.
        if (divider != null) {
            itemDecoration.setDrawable(divider)
        }
        history_list.addItemDecoration(itemDecoration)
        // Tells the list that content changes do not change its own size, so it can skip resizing
        // itself.
        history_list.setHasFixedSize(true)
        // false jumps straight to the page without a smooth scroll.
        viewModel.stationPositionLive.observe(viewLifecycleOwner, Observer { newPosition ->
            stations_pager.setCurrentItem(newPosition, false)
        })
        viewModel.songLive.observe(viewLifecycleOwner, Observer { newSong ->
            val fadeOutAnimator = AnimatorSet().apply {
                // The listener carries newSong and writes it when the fade-out ends, so the text
                // changes while the views are invisible.
                addListener(SongTextAnimationListener(this@KissTwoFragment, newSong))
                playTogether(
                    createAlphaAnimator(artist, 0f),
                    createAlphaAnimator(name, 0f)
                )
            }
            val fadeInAnimator = AnimatorSet().apply {
                playTogether(
                    createAlphaAnimator(artist, 1f),
                    createAlphaAnimator(name, 1f)
                )
            }
            val animatorSet = AnimatorSet().apply {
                // Duration on the parent is applied to every child, so fade-out and fade-in take
                // 200 ms each, 400 ms in all.
                duration = 200
                interpolator = AccelerateDecelerateInterpolator()
                playSequentially(fadeOutAnimator, fadeInAnimator)
            }
            currentAnimator = animatorSet
            animatorSet.start()
            // Replaced on every song so that tapping copies the song now shown, not an earlier
            // one.
            now_playing.onClick(SongCopyClickListener(this@KissTwoFragment, newSong))
        })
        viewModel.songsLive.observe(viewLifecycleOwner, Observer { newSongs ->
            val playlistChanged = historyAdapter.updateSongs(newSongs)
            if (playlistChanged) {
                history_list.scrollToPosition(0)
                history_list.scheduleLayoutAnimation()
            }
        })
        viewModel.playerStateLive.observe(viewLifecycleOwner, Observer { playerState ->
            btn_play.isChecked = playerState == PlayerState.BUFFERING || playerState == PlayerState.PLAY
            if (playerState == PlayerState.BUFFERING) {
                pb_buffering.show()
            } else {
                pb_buffering.hide()
            }
        })
        btn_play.onClick { v ->
            if ((v as CheckableImageView).isChecked) {
                viewModel.playbackRepository.playbackManager.stop()
                val stationName = viewModel.currentStation().name
                analytics.logEvent("kiss_two_stop_clicked", mapOf("param_station" to stationName))
            } else {
                viewModel.playStation(stations.get(viewModel.stationPositionLive.value!!))
                val stationName = viewModel.currentStation().name
                analytics.logEvent("kiss_two_play_clicked", mapOf("param_station" to stationName))
            }
        }
    }

    override fun onSongClick(song: Song) {
        copySong(song)
        analytics.logEvent("kiss_two_copy_song", mapOf("param_type" to "history"))
    }

    // Copies "artist - name" and confirms it with a toast; each caller logs its own event.
    fun copySong(song: Song) {
        DeviceUtils.copyToClipboard(requireContext(), song.artist + " - " + song.name)
        Toast.makeText(requireContext(), R.string.kiss_one_song_copied_to_clipboard, Toast.LENGTH_SHORT).show()
    }

    private fun createAlphaAnimator(target: View, value: Float): ObjectAnimator {
        // Only the end value is given, so the fade starts from the view's current alpha.
        return ObjectAnimator.ofFloat(target, "alpha", value)
    }

    override fun setupToolbar(toolbar: Toolbar?, title: String) {
        // The title is only shown in portrait.
        val isPortrait = resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
        super.setupToolbar(toolbar, if (isPortrait) title else "")
        toolbar?.let {
            if (isPortrait) {
                (it.layoutParams as ViewGroup.MarginLayoutParams)
                    .topMargin = DeviceUtils.getStatusBarHeight(requireContext())
            }
            // Inflate and react to the share menu.
            it.inflateMenu(R.menu.share_menu)
            it.setOnMenuItemClickListener { item ->
                if (item.itemId == R.id.action_share) {
                    val link = getString(R.string.general_playstore_link)
                    val sendIntent = Intent().apply {
                        action = Intent.ACTION_SEND
                        // The message is formatted with the current station's name and the store
                        // link.
                        putExtra(Intent.EXTRA_TEXT, getString(R.string.kiss_two_share_message, viewModel.currentStation().name, link))
                        type = "text/plain"
                    }
                    val shareIntent = Intent.createChooser(sendIntent, "Choose an app")
                    requireActivity().startActivity(shareIntent)
                    analytics.logEvent("kiss_two_share_clicked")
                }
                // Returning false reports the click as not consumed.
                false
            }
        }
    }
}
