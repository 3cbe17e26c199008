/*
 * Holds poster screen state that outlives the fragment's views: the current id, poster and
 * controls LiveData, the share URI and the RxJava subscriptions. The fragment clears the
 * disposables with each view, and onCleared disposes them for good.
 */
package app.poster.details

import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.PosterRepository
import app.util.SingleLiveEvent
import com.brasania.kissfm.R
import com.brasania.kissfm.models.Poster
import io.reactivex.disposables.CompositeDisposable

class PosterDetailsViewModel(
    val appContext: Context,
    val repository: PosterRepository
) : ViewModel() {

    /**
     * 0 until the fragment copies in the argument id.
     */
    var posterId: Int = 0

    val poster = MutableLiveData<Poster>()
    val controlsVisibility = MutableLiveData<Boolean>()
    val shareUri = SingleLiveEvent<Uri>()

    /**
     * Read once at construction and passed to FileProvider when sharing.
     */
    val fileProviderAuthority = appContext.getString(R.string.file_provider_authorities)

    val disposables = CompositeDisposable()

    /**
     * Starts visible; taps flip it and mirror it into controlsVisibility.
     */
    var controlsVisible: Boolean = true

    override fun onCleared() {
        disposables.dispose()
    }
}
