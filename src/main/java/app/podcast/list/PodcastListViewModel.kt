/*
 * Keeps one SearchQuery that search text and filter choices change in place, and sends it to the
 * repository once input has paused for 300 ms. The repository's podcast lists and request status
 * are posted into LiveData for the list fragment.
 */
package app.podcast.list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.dao.SearchQuery
import app.network.RequestStatus
import app.repository.PodcastRepository
import com.brasania.kissfm.models.Podcast
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

internal class PodcastListViewModel(val repository: PodcastRepository) : ViewModel() {
    private val disposables = CompositeDisposable()
    val podcasts: MutableLiveData<List<Podcast>> = MutableLiveData()
    val refreshing: MutableLiveData<Boolean> = MutableLiveData()
    val searchQuery: SearchQuery = SearchQuery()
    val searchQuerySubject: PublishSubject<SearchQuery> = PublishSubject.create()

    init {
        refreshing.value = false
        // The starting query is sent directly, not through the debounce, so the first list loads
        // without delay.
        repository.queryScopeSubject.onNext(searchQuery)
        // The repository emits on its io threads, so both values are posted to the main thread.
        disposables.add(repository.queryScopeObservable.subscribe({
            podcasts.postValue(it)
        }))
        disposables.add(repository.statusObservable.subscribe({ status: RequestStatus? ->
            refreshing.postValue(status == RequestStatus.STARTED)
        }))
        // A filter tap and a submit 100 ms apart send one query, holding both changes.
        disposables.add(searchQuerySubject.debounce(300, TimeUnit.MILLISECONDS).doOnNext {
            repository.queryScopeSubject.onNext(searchQuery)
        }.subscribe())
    }

    public override fun onCleared() {
        // The repository's own subscriptions end with this view model.
        repository.disposables.dispose()
        disposables.dispose()
    }

    internal fun setFilter(filter: SearchQuery.SearchScope): Boolean {
        searchQuery.scope = filter
        searchQuerySubject.onNext(searchQuery)
        return true
    }
}
