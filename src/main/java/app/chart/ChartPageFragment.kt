/*
 * Shows one chart list, Top 10 or Top 40, chosen by the fragment's argument, and turns row actions
 * into play, like and stop requests. onActivityCreated sets up the list, then fills its
 * ChartViewModel and subscribes it to the chart stream, the request status and the playback
 * stream. Their results reach the view through three LiveData. The playing row is tracked by id,
 * so only the rows that change are redrawn. Subscriptions are kept in the view model's disposables
 * and cleared in onDestroyView, so each new view starts one fresh set.
 */
package app.chart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.Analytics
import app.util.MessageUtils
import com.bumptech.glide.Glide
import com.brasania.kissfm.R
import com.brasania.kissfm.models.Chart
import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.Station
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChartPageFragment : Fragment(), ChartAdapter.ChartListener {

    private val chartViewModel: ChartViewModel by viewModel()

    private val analyticsTracker: Analytics by inject()

    private lateinit var chartAdapter: ChartAdapter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // All setup is skipped when there are no arguments; newInstance always sets them.
        arguments?.let { args ->
            chartAdapter = ChartAdapter(Glide.with(this), this)
            with(requireView().findViewById<RecyclerView>(R.id.list)) {
                layoutManager = LinearLayoutManager(this@ChartPageFragment.context)
                adapter = chartAdapter
                itemAnimator = null
                addItemDecoration(DividerItemDecoration(this@ChartPageFragment.context, DividerItemDecoration.VERTICAL).apply {
                    ContextCompat.getDrawable(requireContext(), R.drawable.song_divider)?.let { drawable ->
                        setDrawable(drawable)
                    }
                })
            }

            // This non-null cast throws if the key is missing or holds another type.
            val type = args.getSerializable(ARG_STATION) as Station.Type

            // Any type other than KISS_TOP10 gives the Top 40 station.
            val station = if (type == Station.Type.KISS_TOP10) Station.KissTop10 else Station.KissTop40

            with(chartViewModel) {
                this.station = station
                // The chart type follows the station: the Top 10 station gives TOP10 and any other
                // station gives TOP40.
                this.type = if (station == Station.KissTop10) Chart.Type.TOP10 else Chart.Type.TOP40

                // charts is set before the list is posted, so onChartPlay builds its playlist from
                // the list the adapter is given. postValue is used because this runs on the io
                // thread. Errors are only logged.
                disposables.add(repository.getCharts(this.type)
                    .subscribeOn(Schedulers.io())
                    .doOnNext { charts = it }
                    .doOnNext { chartsLiveData.postValue(it) }
                    .subscribe({}, { MessageUtils.log(TAG, "Error reading charts ${it.message}") }))

                // RefreshingStateObserver turns each request status into the isRefreshing flag.
                disposables.add(repository.chartsSubject.subscribe(RefreshingStateObserver(this)))

                // Keeps only playbacks for this page's station type and maps each one to the
                // playing song's id, or -1. distinctUntilChanged drops repeated ids, so
                // selectedChartId changes only when the playing song changes.
                disposables.add(playbackRepository.playbackSubject
                    .filter(StationFilter(station))
                    .doOnNext(NoOpPlaybackConsumer)
                    .map(PlayingSongIdMapper)
                    .distinctUntilChanged()
                    .doOnNext(ChartIdConsumer(this))
                    .subscribe())

                // These observers are tied to viewLifecycleOwner, so they stop when the view is
                // destroyed and are added again for the next view.
                chartsLiveData.observe(viewLifecycleOwner, Observer {
                    with(chartAdapter) {
                        chartList = it
                        notifyDataSetChanged()
                    }
                })

                isRefreshing.observe(viewLifecycleOwner, Observer {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = it
                })

                // Example: if the adapter's previous id was 5 at row 2 and chartId is 9 at row 0,
                // rows 2 and 0 are redrawn. If chartId is -1, only row 2 is redrawn.
                selectedChartId.observe(viewLifecycleOwner, Observer { chartId ->
                    with(chartAdapter) {
                        // Redraw both the previously and the newly selected rows
                        val previousPosition = if (selectedChartId > 0) chartList.indexOfFirst { it.id == selectedChartId } else -1
                        // Inside with(chartAdapter), this name refers to the adapter's Int id, not
                        // to the view model's LiveData.
                        selectedChartId = chartId
                        val newPosition = if (chartId > 0) chartList.indexOfFirst { it.id == chartId } else -1
                        if (previousPosition >= 0) notifyItemChanged(previousPosition)
                        if (newPosition >= 0) notifyItemChanged(newPosition)
                    }
                })

                // A pull asks the repository to fetch this page's chart type again and logs the
                // event.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener {
                    repository.fetchCharts(this.type)
                    analyticsTracker.logEvent("kiss_chart_pull_to_refresh")
                }

            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.chart_page_fragment, container, false)
    }

    /**
     * clear() is used rather than dispose(). That keeps the composite usable, so the next view's
     * onActivityCreated can add to it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The view can still be reached here. Removing the adapter lets the RecyclerView let go of
        // it.
        requireView().findViewById<RecyclerView>(R.id.list).adapter = null
        // The page's subscriptions end with its view, so a new view does not add a second set.
        chartViewModel.disposables.clear()
    }

    companion object {

        private const val TAG = "kiss/ChartPageFragment"
        /**
         * This key is used only in the arguments bundle. PARAM_TYPE has the same text but is used
         * only in analytics maps.
         */
        private const val ARG_STATION = "param_type"
        private const val PARAM_TYPE = "param_type"
        private const val PARAM_POSITION = "param_position"

        @JvmStatic
        fun newInstance(type: Station.Type): ChartPageFragment {
            return ChartPageFragment().apply {
                arguments = bundleOf(ARG_STATION to type)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume comes after onActivityCreated, where type is set.
        analyticsTracker.logScreen("ChartPageFragment:${chartViewModel.type}")
    }

    /**
     * If the current playback is paused on this station with this same song, it is resumed.
     * Otherwise a new playback starts, using the whole chart list as the playlist. Example:
     * tapping the fourth of ten charts gives playlistPosition 3.
     */
    override fun onChartPlay(chart: Chart) {

        with(chartViewModel) {
            val currentPlayback = playbackRepository.playbackSubject.value
            if (currentPlayback != null
                && currentPlayback.station == station
                && currentPlayback.isPaused()
                && currentPlayback.song == chart) {
                playbackRepository.playbackManager.resume()
            } else {
                playbackRepository.playbackManager.requestPlayback(Playback().apply {
                    // The label is needed because, inside apply, station alone would refer to the
                    // Playback's own field.
                    station = this@with.station
                    song = chart
                    playList = charts.map { it.toPlayerSource() }
                    playlistPosition = charts.indexOf(chart)
                })
            }
        }

        analyticsTracker.logEvent("kiss_chart_play_clicked", mapOf(PARAM_TYPE to chart.type))
    }

    override fun onChartLike(chart: Chart) {
        with(chartViewModel) {
            val chartId = chart.id
            // The like runs on the io thread. Its result is ignored, and it is not added to
            // disposables. A failure is already logged by ChartLikeErrorLogger.
            repository.likeChart(chartId)
                .subscribeOn(Schedulers.io())
                .subscribe({}, {})
        }

        // A like logs both the chart's type and its position.
        analyticsTracker.logEvent("kiss_chart_like_clicked",
            mapOf(
                PARAM_TYPE to chart.type,
                PARAM_POSITION to chart.position))
    }

    override fun onChartStop(chart: Chart) {
        // This stops playback whichever chart was tapped.
        chartViewModel.playbackRepository.playbackManager.stop()

        analyticsTracker.logEvent("kiss_chart_pause_clicked", mapOf(PARAM_TYPE to chart.type))
    }
}
