/*
 * Once an animation ends, writes one song's artist and name into the matching text views inside
 * the video_view player. It first removes every listener from the finished animator so a reused
 * animator does not repeat this, and views that are not found are skipped.
 */
package app.kissonevideo

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerView
import com.brasania.kissfm.R
import com.brasania.kissfm.models.Song
import com.brasania.kissfm.ui.kissonevideo.KissOneVideoActivity

class VideoInfoAnimatorListener(private val activity: KissOneVideoActivity,
                                private val song: Song) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        animation?.removeAllListeners()
        activity.findViewById<PlayerView>(R.id.video_view)?.findViewById<TextView>(R.id.artist)?.text = song.artist
        activity.findViewById<PlayerView>(R.id.video_view)?.findViewById<TextView>(R.id.name)?.text = song.name
    }
}
