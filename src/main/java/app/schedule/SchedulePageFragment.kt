/*
 * Shows one day's schedule as a list that can be pulled to refresh. The day key arrives as a
 * fragment argument. onActivityCreated builds the list, subscribes to the repository's request
 * status and to that day's schedules, and binds the view model's LiveData to the refresh spinner
 * and the adapter. Schedules are filtered and mapped on an io thread, posted to LiveData and
 * observed on the main thread. A pull asks the repository to fetch again, and its status drives
 * the spinner.
 */
package app.schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.brasania.kissfm.R
import app.util.MessageUtils
import io.reactivex.schedulers.Schedulers
import org.koin.androidx.viewmodel.ext.android.viewModel

class SchedulePageFragment : Fragment() {

    companion object {
        // Fragment arguments and its keys
        private const val PARAM_DAY = "param_day"
        /**
         * Used only when no day argument is present; pages built by the pager always carry a day
         * name.
         */
        private const val SCHEDULE_DEFAULT_DAY = "sunday"

        // Encapsulate logic for creation Fragment with arguments
        fun newInstance(day: String): SchedulePageFragment = SchedulePageFragment()
                .apply {
                    arguments = Bundle().apply {
                        putString(PARAM_DAY, day)
                    }
                }
    }

    lateinit var schedulePageAdapter: ScheduleItemAdapter
    /**
     * Scoped to this page, so each day has its own view model, disposables and LiveData.
     */
    val viewModel: ScheduleViewModel by viewModel()

    // Activity created
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Activity
        super.onActivityCreated(savedInstanceState)

        // Get arguments
        val arguments = arguments
        // Without arguments nothing is set up: the list gets no adapter, and nothing is loaded or
        // observed.
        if (arguments != null) {

            // Glide request manager instance
            val glide = Glide.with(this)

            // Recycler view & adapter
            schedulePageAdapter = ScheduleItemAdapter(glide)
            val layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
            requireView().findViewById<RecyclerView>(R.id.list).adapter = schedulePageAdapter
            // With no item animator, replacing the whole list does not animate every row.
            requireView().findViewById<RecyclerView>(R.id.list).itemAnimator = null
            val dividerDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            // The custom divider is applied only if it resolves; otherwise the decoration keeps
            // its default drawable.
            val drawable = context?.getDrawable(R.drawable.song_divider)
            if (drawable != null) {
                dividerDecoration.setDrawable(drawable)
            }
            requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(dividerDecoration)

            // Load schedule
            val day = arguments.getString(PARAM_DAY, SCHEDULE_DEFAULT_DAY)
            // Both subscriptions go into the view model's disposables, which this view clears when
            // it is destroyed. The schedule stream passes through NonEmptyPredicate and
            // TimeRangeMapper before reaching ScheduleListObserver.
            viewModel
                    .also { it.disposables.add(it.repository.scheduleSubject.subscribe(LoadingStateObserver(it))) }
                    .also { it.disposables.add(it.repository.findScheduleDaySchedules(day).subscribeOn(Schedulers.io()).filter(NonEmptyPredicate).map(TimeRangeMapper).doOnNext(ScheduleListObserver(it)).subscribe({}, { e -> MessageUtils.log("kiss/SchedulePageFragment", "Error reading schedule ${e.message}") })) }

            // Observables
            viewModel.loading.observe(viewLifecycleOwner, Observer { isLoading -> requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = isLoading })
            // Empty lists never reach this observer because NonEmptyPredicate drops them, so the
            // previous list stays on screen.
            viewModel.schedules.observe(viewLifecycleOwner, Observer { schedules ->
                schedulePageAdapter.schedules = schedules
                // The whole list is swapped in and redrawn on each emission.
                schedulePageAdapter.notifyDataSetChanged()
            })

            // Refresh layout
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener { viewModel.repository.fetchSchedule() }
        }
    }

    // Creates fragment's view
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.schedule_page_fragment, container, false)
    }

    // Destroyed view
    override fun onDestroyView() {
        super.onDestroyView()

        // Recycler view
        requireView().findViewById<RecyclerView>(R.id.list).adapter = null
        // The page's subscriptions end with its view, so a new view does not add a second set.
        viewModel.disposables.clear()
    }
}
