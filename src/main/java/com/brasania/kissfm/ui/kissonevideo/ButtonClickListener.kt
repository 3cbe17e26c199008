/*
 * Handles clicks on the video screen's two controls, chosen by a fixed index. Index 0 switches
 * playback back to the radio stream, then closes the screen. Index 1 stops or starts the video
 * depending on the button's checked state.
 */
package com.brasania.kissfm.ui.kissonevideo

import android.view.View
import com.brasania.kissfm.ui.widget.CheckableImageView

class ButtonClickListener(private val index: Int, private val host: KissOneVideoActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                host.videoViewModel.playKissOne()
                host.finish()
                host.analytics.logEvent("kiss_one_video_close_clicked")
            }

            1 -> {
                // The activity sets the checked state from the player state, so a checked button
                // means playing or buffering and this click stops playback.
                if ((v as CheckableImageView).isChecked) {
                    host.videoViewModel.playbackRepository.playbackManager.stop()
                    host.analytics.logEvent("kiss_one_video_stop_clicked")
                } else {
                    host.videoViewModel.playVideo()
                    host.analytics.logEvent("kiss_one_video_play_clicked")
                }
            }
            else -> throw NullPointerException()
        }
    }
}
