/*
 * Function of a View that passes the song as "artist - name" to DeviceUtils.copyToClipboard, shows
 * a short toast and logs an analytics event. Artist "A" and name "B" give "A - B".
 */
package app.kissonevideo

import android.view.View
import android.widget.Toast
import app.util.DeviceUtils
import com.brasania.kissfm.R
import com.brasania.kissfm.models.Song
import com.brasania.kissfm.ui.kissonevideo.KissOneVideoActivity

class CopySongAction(private val activity: KissOneVideoActivity,
                     private val song: Song) : (View) -> Unit {
    override fun invoke(view: View) {
        DeviceUtils.copyToClipboard(activity, "${song.artist} - ${song.name}")
        Toast.makeText(activity, R.string.kiss_one_song_copied_to_clipboard, Toast.LENGTH_SHORT).show()
        activity.analytics.logEvent("kiss_one_video_copy_song")
    }
}
