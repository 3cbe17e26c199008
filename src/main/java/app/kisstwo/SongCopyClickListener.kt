package app.kisstwo

import android.view.View
import com.brasania.kissfm.models.Song

/**
 * Copying the now-playing song logs one "current" event; a history row's tap logs "history".
 */
class SongCopyClickListener(val fragment: KissTwoFragment, val song: Song) : (View) -> Unit {
    override fun invoke(v: View) {
        fragment.copySong(song)
        fragment.analytics.logEvent("kiss_two_copy_song", mapOf("param_type" to "current"))
    }
}
