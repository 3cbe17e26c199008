/*
 * Maps a playback to its song's id while it is playing, and to -1 otherwise; a paused song gives
 * -1.
 */
package app.chart

import com.brasania.kissfm.models.Playback
import io.reactivex.functions.Function

internal object PlayingSongIdMapper : Function<Playback, Int> {
    override fun apply(t: Playback): Int {
        return if(t.isPlaying()) t.song.id else -1
    }
}
