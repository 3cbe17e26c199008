/*
 * Starts a station through the PlayerController. playVideo asks its playback manager for a
 * KissOneVideo playback. playKissOne stops that manager first and then publishes a KissOne
 * playback.
 */
package app.kissonevideo

import androidx.lifecycle.ViewModel
import app.repository.PlayerController
import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.Station

class KissOneVideoViewModel(val playbackRepository: PlayerController) : ViewModel() {

    override fun onCleared() {
    }

    fun playVideo() {
        val playback = Playback()
        playback.station = Station.KissOneVideo
        playbackRepository.playbackManager.requestPlayback(playback)
    }

    fun playKissOne() {
        val playback = Playback()
        playback.station = Station.KissOne
        playbackRepository.playbackManager.stop()
        playbackRepository.publishPlayback(playback)
    }
}
