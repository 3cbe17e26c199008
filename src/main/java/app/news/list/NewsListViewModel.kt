/*
 * Exposes the news table as paged LiveData and turns the repository's request status into a
 * refreshing flag. Both are fed from Rx subscriptions held until the ViewModel is cleared.
 */
package app.news.list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import androidx.paging.toObservable
import app.network.RequestStatus
import app.repository.NewsRepository
import com.brasania.kissfm.models.News
import io.reactivex.disposables.CompositeDisposable

class NewsListViewModel(val repository: NewsRepository) : ViewModel() {
    private val disposables = CompositeDisposable()
    val news = MutableLiveData<PagedList<News>>()
    val refreshing = MutableLiveData<Boolean>()

    init {
        refreshing.value = false
        // Each database change emits a new PagedList with 50-item pages. postValue is used because
        // the subscription may deliver off the main thread.
        disposables.add(repository.appDatabase.newsDao().allNews().toObservable(pageSize = 50)
                .subscribe({ news.postValue(it) }))
        disposables.add(repository.requestState
                .subscribe({ refreshing.postValue(it == RequestStatus.STARTED) }))
    }

    override fun onCleared() {
        // Clearing also disposes the repository's own subscriptions along with this ViewModel's.
        repository.disposables.dispose()
        disposables.dispose()
    }
}
