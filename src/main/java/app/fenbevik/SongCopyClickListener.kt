package app.fenbevik

import android.view.View
import com.brasania.kissfm.models.Song

/**
 * Copying the now-playing song logs a "current" event in addition to the "history" event that
 * onSongClick logs.
 */
class SongCopyClickListener(val fragment: FenbeVikFragment, val song: Song) : (View) -> Unit {
    override fun invoke(v: View) {
        fragment.onSongClick(song)
        fragment.analytics.logEvent("kiss_two_copy_song", mapOf("param_type" to "current"))
    }
}
