/*
 * Casts each emitted value to Playback, stores it on the manager and makes the connector rebuild
 * the session metadata.
 */
package app.media.session

import com.brasania.kissfm.models.Playback
import io.reactivex.functions.Consumer

internal class PlaybackObserver<T>(private val manager: MediaSessionManager) : Consumer<T> {
    override fun accept(t: T) {
        val playback = t as Playback
        manager.playback = playback
        manager.sessionConnector.invalidateMediaSessionMetadata()
    }

}
