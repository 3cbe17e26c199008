package kiss.miniplayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.image.request.PlayerViewModel
import app.analytics.Analytics
import app.navigation.NavigationItem
import app.navigation.NavigationViewModel
import app.ui.click.onClick
import app.util.MessageUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.brasania.kissfm.R
import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.ui.widget.CheckableImageView
import kotlinx.android.synthetic.main.miniplayer_fragment.*
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MiniPlayerFragment : Fragment() {

    /**
     * Scoped to this fragment through getViewModel, unlike the navigator below;
     * LazyThreadSafetyMode.NONE does no locking, so it holds only while it is first touched from
     * one thread.
     */
    private val playerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<PlayerViewModel>()
    }

    // The activity's instance: MainActivity observes its navigation items.
    private val navigator by lazy(LazyThreadSafetyMode.NONE) {
        getSharedViewModel<NavigationViewModel>()
    }

    /**
     * Glide.with(this) ties the image loads to this fragment's lifecycle, so pending requests are
     * paused or cleared with it.
     */
    private val glideRequests: RequestManager by lazy {
        Glide.with(this)
    }

    private val analytics: Analytics by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<Analytics>()
    }

    /**
     * Last playback this fragment applied, kept as a copy. It starts as a default Playback, so the
     * first emission is compared against those defaults, and the click handler on miniplayer_main
     * reads it to pick the destination.
     */
    private var playback: Playback = Playback()

    /**
     * Both observers use viewLifecycleOwner, so they are dropped when the view is destroyed and
     * added again on the next view, with no double updates.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        playerViewModel.playbackLiveData.observe(viewLifecycleOwner, Observer { playback ->
            btn_play.isChecked = playback.isPlaying()
            // The icon set is swapped only on a station change: pausable stations get the pause
            // selector, the others the stop selector.
            if (this.playback.station != playback.station) {
                btn_play.setImageResource(
                    if (playback.station.isPausable) R.drawable.play_pause_selector else R.drawable.play_stop_selector
                )
            }
            if (this.playback.song != playback.song) {
                MessageUtils.log("radio/MiniPlayerFragment", "On song change detected, new song is ${playback.song}")
                val stationImageRes = playback.station.imageResource
                // The playback is stored here so the early return below still records its song
                // and station. Otherwise the next emission with the same empty song would be
                // treated as a change again, and a tap would open the previous station.
                this.playback = playback.copy()
                // An empty song means nothing is known yet, so the buffering text and the station
                // image are shown instead.
                if (playback.song.isEmpty()) {
                    MessageUtils.log("radio/MiniPlayerFragment", "Song is empty. Apply default")
                    song_artist.text = getString(R.string.general_buffering)
                    song_name.text = ""
                    image.setImageResource(stationImageRes)
                    return@Observer
                }
                song_artist.text = playback.song.artist
                song_name.text = playback.song.name
                // The station image is the placeholder while loading and the fallback on error, so
                // the image view is never left blank.
                if (playback.song.hasImage()) {
                    glideRequests.load(playback.song.image)
                        .placeholder(stationImageRes)
                        .error(stationImageRes)
                        .into(image)
                } else {
                    image.setImageResource(stationImageRes)
                }
            }
            // Keeps a separate instance, not the object the LiveData handed out.
            this.playback = playback.copy()
        })

        playerViewModel.progressLiveData.observe(viewLifecycleOwner, Observer { progress ->
            playback_progress.visibility = if (progress.id > 0) View.VISIBLE else View.GONE
            playback_progress.max = progress.duration.toInt()
            playback_progress.progress = progress.progress.toInt()
        })

        btn_play.onClick {
            // toggle runs before the check, so isChecked is the new state: checked means the user
            // asked to play.
            it as CheckableImageView
            it.toggle()
            if (it.isChecked()) {
                playerViewModel.playbackRepository.play()
                // it means play clicked
                analytics.logEvent("kiss_miniplayer_play_clicked")
            } else {
                // With no playback value yet, nothing is paused or stopped, but the stop event
                // below is still logged.
                playerViewModel.playbackLiveData.value?.let { playback ->
                    if (playback.station.isPausable) {
                        playerViewModel.playbackRepository.playbackManager.pause()
                    } else {
                        playerViewModel.playbackRepository.playbackManager.stop()
                    }
                }
                analytics.logEvent("kiss_miniplayer_stop_clicked")
            }
        }

        miniplayer_main.onClick {
            // station types in their declaration order
            when (playback.station.type.ordinal) {
                1 -> navigator.selectItem(NavigationItem(R.id.kiss_one))
                2 -> navigator.selectItem(NavigationItem(R.id.kiss_one_video))
                3, 4, 5, 6, 7
                -> navigator.selectItem(NavigationItem(R.id.kiss_two))
                8 -> {
                    navigator.selectItem(
                        NavigationItem(
                            R.id.kiss_podcast_details,
                            bundleOf("podcast" to playback.song)
                        )
                    )
                }
                9, 10 -> {
                    navigator.selectItem(NavigationItem(R.id.kiss_chart, bundleOf("chart" to playback.song)))
                }
            }

            analytics.logEvent("kiss_miniplayer_move_to_source")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.miniplayer_fragment, container, false)
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
