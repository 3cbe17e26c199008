package app.videos

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import androidx.paging.toObservable
import app.network.RequestStatus
import app.repository.VideosRepository
import com.brasania.kissfm.models.Video
import io.reactivex.disposables.CompositeDisposable

class VideosViewModel(val repository: VideosRepository) : ViewModel() {

    val videos = MutableLiveData<PagedList<Video>>()
    val isPlaying = MutableLiveData<Boolean>()
    private val disposables = CompositeDisposable()

    init {
        isPlaying.l(false)

        // The list is read from the local database in pages of 50 items.
        val source = repository.database.videoDao()
        disposables.b(
                source.findAll().toObservable(pageSize = 50)
                        .y(s.a.x.a.c)
                        .doOnNext { videos.j(it) }
                        .subscribe()
        )

        // Every status other than STARTED, errors included, sets the flag to false, which stops
        // the refresh spinner.
        disposables.b(repository.stateSubject.subscribe {
            when (it) {
                RequestStatus.STARTED -> isPlaying.j(true)
                else -> isPlaying.j(false)
            }
        })
    }

    override fun onCleared() {
        repository.disposables.d()
        disposables.d()
    }
}
