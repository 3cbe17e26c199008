/*
 * Shows a video stream with the current song's artist and title over it. On start it binds to the
 * player service and, once connected, attaches the service's player to the video view and starts
 * video playback. On stop it unbinds and detaches the player. Song, program and player-state
 * updates come from the view model and are polled only between resume and pause. Closing by button
 * or by back switches playback back to the radio stream first.
 */
package com.brasania.kissfm.ui.kissonevideo

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.observe
import app.analytics.Analytics
import app.ui.click.onClick
import app.kissone.KissOneViewModel
import app.kissonevideo.CopySongAction
import app.kissonevideo.KissOneVideoViewModel
import app.kissonevideo.VideoInfoAnimatorListener
import com.brasania.kissfm.R
import com.brasania.kissfm.models.PlayerState
import com.brasania.kissfm.player.PlayerService
import com.brasania.kissfm.ui.widget.CheckableImageView
import kotlinx.android.synthetic.main.kiss_one_video_fragment.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class KissOneVideoActivity : AppCompatActivity() {

    internal val videoViewModel: KissOneVideoViewModel by viewModel()

    internal val viewModel: KissOneViewModel by viewModel()

    internal val analytics: Analytics by inject()

    /**
     * Its callbacks run after bindService in onStart. The cast expects the service to return its
     * PlayerBinder.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName?, iBinder: IBinder?) {
            val playerManager = (iBinder as PlayerService.PlayerBinder).service.playerManager
            video_view.player = playerManager.player
            videoViewModel.playVideo()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            video_view.player = null
        }
    }

    /**
     * Holds the latest song-change animation so that onStop can end it.
     */
    private var currentAnimator: AnimatorSet? = null

    fun animateAlpha(target: View, alpha: Float): ObjectAnimator = ObjectAnimator.ofFloat(target, "alpha", alpha)

    override fun onBackPressed() {
        videoViewModel.playKissOne()
        super.onBackPressed()
        analytics.logEvent("kiss_one_video_close_by_back")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.kiss_one_video_fragment)
        // Observes programLive with no action, which keeps it active while this screen is started.
        viewModel.programLive.observe(this) { }

        viewModel.songLive.observe(this) { song ->
            val fadeOut = AnimatorSet()

            // The listener gets the song and is attached to the fade-out set only, so its
            // callbacks follow the fade-out rather than the whole sequence.
            fadeOut.addListener(VideoInfoAnimatorListener(this, song))

            val artist = video_view.findViewById<TextView>(R.id.artist)
            val name = video_view.findViewById<TextView>(R.id.name)

            fadeOut.playTogether(animateAlpha(artist, 0.0f), animateAlpha(name, 0.0f))

            val fadeIn = AnimatorSet()
            fadeIn.playTogether(animateAlpha(artist, 1.0f), animateAlpha(name, 1.0f))

            val fadeOutThenIn = AnimatorSet()
            // The duration set on the parent applies to each child animation. With two 200 ms
            // steps played in sequence, the full swap takes about 400 ms.
            fadeOutThenIn.duration = 200
            fadeOutThenIn.interpolator = AccelerateDecelerateInterpolator()
            fadeOutThenIn.playSequentially(fadeOut, fadeIn)

            currentAnimator = fadeOutThenIn
            fadeOutThenIn.start()

            val nowPlaying = video_view.findViewById<View>(R.id.now_playing)
            // The handler is replaced on every song, so copying always uses the latest song.
            nowPlaying.onClick(CopySongAction(this, song))
        }

        // Buffering counts as playing, so the button shows as checked as soon as playback is
        // requested.
        viewModel.stateLive.observe(this) { playerState ->
            video_view.findViewById<CheckableImageView>(R.id.play_stop)
                .isChecked = playerState == PlayerState.BUFFERING || playerState == PlayerState.PLAY
        }

        // Indices 0 and 1 select the close and play/stop branches in ButtonClickListener.
        video_view.findViewById<View>(R.id.btn_close).setOnClickListener(ButtonClickListener(0, this))
        video_view.findViewById<View>(R.id.play_stop).setOnClickListener(ButtonClickListener(1, this))
    }

    override fun onStart() {
        super.onStart()
        bindService(Intent(this, PlayerService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        analytics.logScreen("KissOneVideoActivity")
    }

    /**
     * Polling follows resume and pause, as on the on-air screen. Both screens share the repository's
     * subscriptions, and this pause comes before the on-air screen resumes, while onStop comes after.
     */
    override fun onResume() {
        super.onResume()
        viewModel.startUpdates()
    }

    override fun onPause() {
        super.onPause()
        viewModel.stopUpdates()
    }

    override fun onStop() {
        super.onStop()
        unbindService(serviceConnection)
        // The player is detached here too, because a normal unbind does not call
        // onServiceDisconnected.
        video_view.player = null
        // end() jumps to the final state of the sequence, which is the fade-in, so the text is
        // left fully visible.
        currentAnimator?.end()
        currentAnimator = null
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
