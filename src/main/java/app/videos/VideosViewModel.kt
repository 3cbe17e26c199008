/*
 * Publishes the locally stored videos as paged lists, together with a refreshing flag derived from
 * the repository's request status. Both subscriptions are held in disposables until the view model
 * is cleared.
 */
package app.videos

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import androidx.paging.toObservable
import app.network.RequestStatus
import app.repository.VideosRepository
import com.brasania.kissfm.models.Video
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class VideosViewModel(val repository: VideosRepository) : ViewModel() {

    val videos = MutableLiveData<PagedList<Video>>()
    val refreshing = MutableLiveData<Boolean>()
    private val disposables = CompositeDisposable()

    init {
        // Starting at false keeps the spinner off until a status arrives.
        refreshing.value = false

        val source = repository.appDatabase.videoDao()
        // Each database change produces a new PagedList of 50-item pages on the io scheduler. It
        // is posted because it arrives off the main thread.
        disposables.add(
                source.findAll().toObservable(pageSize = 50)
                        .subscribeOn(Schedulers.io())
                        .doOnNext { videos.postValue(it) }
                        .subscribe()
        )

        disposables.add(repository.stateSubject.subscribe {
            when (it) {
                // Only STARTED shows the spinner; every other status hides it.
                RequestStatus.STARTED -> refreshing.postValue(true)
                else -> refreshing.postValue(false)
            }
        })
    }

    override fun onCleared() {
        // Also disposes the repository's own subscriptions.
        repository.disposables.dispose()
        disposables.dispose()
    }
}
