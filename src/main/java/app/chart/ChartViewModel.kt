/*
 * Holds one chart page's state across view recreation: the station and chart type the page sets,
 * the latest chart list, the page's subscriptions, and three LiveData the page observes.
 */
package app.chart

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.ChartRepository
import app.repository.PlayerController
import com.brasania.kissfm.models.Chart
import com.brasania.kissfm.models.Station
import io.reactivex.disposables.CompositeDisposable

class ChartViewModel
constructor(
    val repository: ChartRepository,
    val playbackRepository: PlayerController)
    : ViewModel() {

    // Both lateinit fields are set in the page's onActivityCreated; reading them earlier throws.
    lateinit var type: Chart.Type
    lateinit var station: Station
    var charts: List<Chart> = emptyList()
    // Subscriptions added by the page last until its view is destroyed or onCleared runs.
    val disposables = CompositeDisposable()

    val chartsLiveData = MutableLiveData<List<Chart>>()
    val isRefreshing = MutableLiveData<Boolean>().apply { value = false }
    // -1 means that no row is selected.
    val selectedChartId = MutableLiveData<Int>().apply { value = -1 }

    override fun onCleared() {
        super.onCleared()
        // Disposing ends any subscriptions still running when the view model is discarded.
        disposables.dispose()
    }
}
