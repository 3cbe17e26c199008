/*
 * Accepts each Playback and does nothing with it.
 */
package app.chart

import com.brasania.kissfm.models.Playback
import io.reactivex.functions.Consumer

internal object NoOpPlaybackConsumer : Consumer<Playback> {
    override fun accept(t: Playback) {
        // No-op
    }
}
