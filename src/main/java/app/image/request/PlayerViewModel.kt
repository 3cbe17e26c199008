/*
 * Turns the player controller's playback and progress streams into LiveData for the UI. Each
 * playback emission clears progress when the station or song id changed, stores the playback as
 * current, derives a visibility and posts it only if it differs from the LiveData's current value,
 * then posts the playback. Progress emissions are forwarded unchanged. Both subscriptions share
 * one CompositeDisposable that is disposed in onCleared.
 */
package app.image.request

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.PlayerController
import com.brasania.kissfm.models.EmptyPlaybackProgress
import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.PlaybackProgress
import com.brasania.kissfm.models.Station
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class PlayerViewModel(val playbackRepository: PlayerController) : ViewModel() {

    private val disposables = CompositeDisposable()
    val visibility = MutableLiveData<PlaybackVisibility>()
    val playbackLiveData = MutableLiveData<Playback>()
    /**
     * Starts with an empty progress so observers have a value before any emission.
     */
    val progressLiveData = MutableLiveData<PlaybackProgress>().apply {
        value = EmptyPlaybackProgress(Station.Type.NONE)
    }
    private var currentPlayback: Playback = Playback()

    init {
        disposables.add(
            playbackRepository.playbackSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // For example, the same station with a new song id clears the previous song's
                    // progress.
                    if (currentPlayback.station != it.station || currentPlayback.song.id != it.song.id) {
                        progressLiveData.postValue(EmptyPlaybackProgress(Station.Type.NONE))
                    }
                    currentPlayback = it

                    // Playing or paused shows the player with animation; any other state hides it.
                    val visibility = if (it.isPlaying() || it.isPaused()) PlaybackVisibility.SHOW_WITH_ANIMATION
                    else PlaybackVisibility.HIDE

                    if (visibility != this.visibility.value) this.visibility.postValue(visibility)
                    playbackLiveData.postValue(it)
                }
        )

        disposables.add(
            playbackRepository.progressSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe { progressLiveData.postValue(it) }
        )
    }

    override fun onCleared() {
        disposables.dispose()
    }

    enum class PlaybackVisibility {
        /**
         * SHOW is never set by this class.
         */
        HIDE, SHOW, SHOW_WITH_ANIMATION
    }
}
