/*
 * Exposes the locally stored photo albums as paged LiveData and the repository's request state as
 * a loading flag. Both are fed by Rx subscriptions started in init and disposed in onCleared.
 */
package app.photos.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import androidx.paging.toObservable
import androidx.room.RoomSQLiteQuery
import app.dao.PhotoAlbumDataSourceFactory
import app.network.RequestStatus
import app.repository.PhotoRepository
import com.brasania.kissfm.models.PhotoAlbum
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PhotosViewModel(val repository: PhotoRepository) : ViewModel() {

    val albums = MutableLiveData<PagedList<PhotoAlbum>>()
    val isLoading = MutableLiveData<Boolean>().also { it.value = false }
    private val disposables = CompositeDisposable()

    init {
        val albumDao = repository.appDatabase.photoAlbumDao()
        val sqlQuery = RoomSQLiteQuery.acquire("SELECT * from photo_albums ORDER BY date DESC", 0)
        // Pages of 50 rows from photo_albums, newest date first, are built on the io scheduler.
        // That is why postValue is needed to hand each list to the main thread.
        disposables.add(
            PhotoAlbumDataSourceFactory(albumDao, sqlQuery).toObservable(pageSize = 50)
                .subscribeOn(Schedulers.io())
                .doOnNext {
                    albums.postValue(it)
                }
                .subscribe()
        )
        disposables.add(repository.requestState.subscribe {
            // Only STARTED counts as loading; every other status clears the spinner.
            isLoading.postValue(it == RequestStatus.STARTED)
        })
    }

    override fun onCleared() {
        disposables.dispose()
        // This also disposes the repository's own disposables, ending those subscriptions together
        // with this view model.
        repository.disposables.dispose()
    }

}
