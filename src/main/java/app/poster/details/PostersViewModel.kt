/*
 * Exposes the posters and a refreshing flag as LiveData. Both are fed by Rx subscriptions made
 * when the view model is created and disposed together in onCleared.
 */
package app.poster.details

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import androidx.paging.toObservable
import com.brasania.kissfm.models.Poster
import app.network.RequestStatus
import app.repository.PosterRepository
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PostersViewModel(
    val repository: PosterRepository
) : ViewModel() {

    val posters = MutableLiveData<PagedList<Poster>>()
    val refreshing = MutableLiveData<Boolean>().apply { value = false }
    private val disposables = CompositeDisposable()

    init {
        disposables.add(
            repository.appDatabase.posterDao().getUpcomingPosters()
                .toObservable(pageSize = 50)
                .subscribeOn(Schedulers.io())
                .doOnNext { posters.postValue(it) }
                .subscribe()
        )
        disposables.add(
            repository.requestState.subscribe { refreshing.postValue(it == RequestStatus.STARTED) }
        )
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
