/*
 * Holds the state of the photo details screen and calls the photo repository on the io scheduler.
 * setAlbum must run first: it fixes albumId, streams the stored album into the album LiveData and,
 * on a fresh screen, counts a view. like and unlike change the stored like count by one in each
 * direction, and on success they call back here to save a statistics record. The details fragment
 * and its page fragments share this instance through controlsVisible, controlsLiveData and
 * defaultScale.
 */
package app.photo.details

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.brasania.kissfm.models.PhotoAlbum
import com.brasania.kissfm.models.Statistics
import app.repository.PhotoRepository
import app.util.MessageUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class DetailsViewModel(val repository: PhotoRepository) : ViewModel() {

    val controlsLiveData = MutableLiveData<Boolean>()
    val defaultScale = MutableLiveData<Boolean>()
    val album = MutableLiveData<PhotoAlbum>()

    private val disposables = CompositeDisposable()

    /**
     * Page taps toggle this flag and mirror it into controlsLiveData, so every page sees the same
     * controls state.
     */
    var controlsVisible = true
    /**
     * Stays -1 until setAlbum runs, and like, unlike and the stats calls use whatever value it
     * holds.
     */
    var albumId = -1

    fun setAlbum(album: PhotoAlbum, isRestored: Boolean) {
        albumId = album.externalId
        // Each call replaces the album subscription, so a recreated screen does not add a second.
        disposables.clear()
        disposables.add(
                repository.getAlbum(albumId)
                        .subscribeOn(Schedulers.io())
                        .doOnNext(AlbumUpdater(this))
                        .subscribe({}, { MessageUtils.log("kiss/DetailsViewModel", "Error reading album ${it.message}") })
        )
        // A restored screen skips this step, so recreating the screen does not count the same view
        // twice.
        if (!isRestored) {
            repository.updateViews(albumId).subscribeOn(Schedulers.io()).doOnSuccess(ViewStatsConsumer(this))
                    .subscribe({}, { MessageUtils.log("kiss/DetailsViewModel", "Error counting album view ${it.message}") })
        }
    }

    override fun onCleared() {
        disposables.dispose()
    }

    fun like() {
        // Adds one to the stored like count, and only a successful update saves the like record.
        repository.incrementLikes(albumId, 1)
                .subscribeOn(Schedulers.io())
                .doOnSuccess(LikeStatsConsumer(this))
                .subscribe({}, { MessageUtils.log("kiss/DetailsViewModel", "Error sending album like ${it.message}") })
    }

    fun unlike() {
        // Takes one off the stored like count, and only a successful update saves the unlike
        // record.
        repository.incrementLikes(albumId, -1)
                .subscribeOn(Schedulers.io())
                .doOnSuccess(UnlikeStatsConsumer(this))
                .subscribe({}, { MessageUtils.log("kiss/DetailsViewModel", "Error sending album unlike ${it.message}") })
    }

    fun sendLikeStats() {
        repository.saveStatistics(Statistics(
                albumId,
                Statistics.Source.PHOTO,
                Statistics.Type.LIKE
        ))
    }

    /**
     * Uses the same record type as a like but passes -1 as a fourth argument, which sendLikeStats
     * leaves out.
     */
    fun sendUnlikeStats() {
        repository.saveStatistics(Statistics(
                albumId,
                Statistics.Source.PHOTO,
                Statistics.Type.LIKE,
                -1
        ))
    }

    fun sendViewStats() {
        repository.saveStatistics(Statistics(
                albumId,
                Statistics.Source.PHOTO,
                Statistics.Type.VIEW
        ))
    }

}
