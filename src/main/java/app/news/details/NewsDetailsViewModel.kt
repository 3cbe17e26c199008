/*
 * Holds news-details state that outlives a view: the repository, shared subscriptions, the latest
 * news and its id.
 */
package app.news.details

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.NewsRepository
import com.brasania.kissfm.models.News
import io.reactivex.disposables.CompositeDisposable

class NewsDetailsViewModel(val repository: NewsRepository) : ViewModel() {

    val disposables = CompositeDisposable()

    val latestNews = MutableLiveData<News>()

    /**
     * Stays -1 until the fragment sets it from its arguments.
     */
    var externalId: Int = -1

    override fun onCleared() {
        super.onCleared()
        // Empties the repository cache once this screen is finished for good.
        repository.cache.clear()
        disposables.clear()
    }
}
