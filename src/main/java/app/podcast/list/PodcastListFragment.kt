/*
 * Shows the paged podcast list with a search box, a filter menu and pull-to-refresh, and opens a
 * podcast's details on click. Search text and filter choices are written into the view model's
 * SearchQuery, while the view model's podcasts and refreshing LiveData drive the adapter and the
 * refresh spinner. onActivityCreated wires everything after onCreateView has inflated the layout,
 * and onDestroyView removes the adapter observer, the adapter and the search listener. A data
 * observer scrolls back to the top whenever rows are inserted at the start of an attached list.
 */
package app.podcast.list

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import app.dao.SearchQuery
import app.podcast.details.PodcastDetailsFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.brasania.kissfm.R
import com.brasania.kissfm.models.Podcast
import app.ui.drawer.BaseFragment
import androidx.paging.PagedList
import org.koin.androidx.viewmodel.ext.android.viewModel

class PodcastListFragment : BaseFragment(), PodcastAdapter.PodcastClickListener {
    private val viewModel: PodcastListViewModel by viewModel()
    /**
     * An insertion at position 0 means a new or reset list, so the list is scrolled to the top; a
     * page appended at, say, position 40 leaves the scroll alone. The scroll is posted so it runs
     * after the RecyclerView has handled the insertion, and the view is looked up again there
     * because it may be gone by then.
     */
    private val scrollObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            if (positionStart == DEFAULT_POSITION) {
                val recyclerView: RecyclerView = requireView().findViewById(R.id.podcast_list)
                // The first list is submitted before the adapter is attached, so its insertion is
                // skipped here.
                if (recyclerView.adapter != null) {
                    recyclerView.post {
                        view?.findViewById<RecyclerView>(R.id.podcast_list)?.scrollToPosition(
                            DEFAULT_POSITION
                        )
                    }
                }
            }
        }
    }
    /**
     * Set in onActivityCreated; onDestroyView relies on it being set.
     */
    private lateinit var adapter: PodcastAdapter
    override val screenName: String = "kiss/PodcastListFragment"

    override fun setupToolbar(toolbar: Toolbar?, title: String) {
        super.setupToolbar(toolbar, title)
        if (toolbar == null) return
        toolbar.inflateMenu(R.menu.podcast_category)
        val searchItem: MenuItem = toolbar.menu.findItem(R.id.action_search)
        val searchView: SearchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // The view model's single SearchQuery is changed in place and sent again; a null
                // query is stored as an empty string.
                val searchQuery: SearchQuery = viewModel.searchQuery
                searchQuery.query = query ?: ""
                viewModel.searchQuerySubject.onNext(searchQuery)
                return true
            }

            // Returning false leaves typing to SearchView. Only submitted text starts a query, but
            // emptied text (cleared or closed box) is submitted, as SearchView never submits it.
            override fun onQueryTextChange(newText: String?): Boolean {
                // An empty box while the stored query is already empty sends nothing, so clearing
                // twice starts no second search.
                if (newText.isNullOrEmpty() && viewModel.searchQuery.query.isNotEmpty()) onQueryTextSubmit(newText)
                return false
            }
        })
        searchView.setOnSearchClickListener {
            analytics.logEvent("kiss_podcasts_search_clicked")
        }
        // Each filter item reports the result of setFilter, which is true; any other item returns
        // false so it is not consumed here.
        toolbar.setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener {
            return@OnMenuItemClickListener when (it.itemId) {
                R.id.action_filter_liked -> {
                    analytics.logEvent("kiss_podcasts_filter_favorites")
                    return@OnMenuItemClickListener viewModel.setFilter(SearchQuery.SearchScope.LIKED)
                }
                R.id.action_filter_donloaded -> {
                    analytics.logEvent("kiss_podcasts_filter_downloaded")
                    return@OnMenuItemClickListener viewModel.setFilter(SearchQuery.SearchScope.DOWNLOADED)
                }
                R.id.action_filter_all -> {
                    analytics.logEvent("kiss_podcasts_filter_all")
                    return@OnMenuItemClickListener viewModel.setFilter(SearchQuery.SearchScope.ALL)
                }
                else -> {
                    return@OnMenuItemClickListener false
                }
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val toolbar: Toolbar? = requireView().findViewById(R.id.toolbar)
        setupToolbar(toolbar, getString(R.string.podcasts_screen_title))
        val glide: RequestManager = Glide.with(this)
        adapter = PodcastAdapter(glide, this)
        //RecyclerView
        val layoutManager: LinearLayoutManager = LinearLayoutManager(context)
        val recyclerView: RecyclerView = requireView().findViewById(R.id.podcast_list)
        recyclerView.layoutManager = layoutManager
        val dividerItemDecoration: DividerItemDecoration =
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val drawable: Drawable? = ContextCompat.getDrawable(requireContext(), R.drawable.song_divider)
        drawable?.let { dividerItemDecoration.setDrawable(it) }
        requireView().findViewById<RecyclerView>(R.id.podcast_list)
            .addItemDecoration(dividerItemDecoration)
        // Registered before the first list arrives so every later insertion is seen.
        adapter.registerAdapterDataObserver(scrollObserver)
        viewModel.podcasts.observe(viewLifecycleOwner, Observer<List<Podcast>> {
            // The repository's values must be PagedList instances, or this cast throws
            // ClassCastException.
            adapter.submitList(it as PagedList<Podcast>)
            val podcastList: RecyclerView = requireView().findViewById(R.id.podcast_list)
            // The adapter is attached only once, on the first list; later lists only go through
            // submitList.
            if (podcastList.adapter == null) {
                podcastList.adapter = adapter
            }
        })
        viewModel.refreshing.observe(viewLifecycleOwner, Observer {
            val container: SwipeRefreshLayout =
                requireView().findViewById(R.id.swipeContainer)
            container.isRefreshing = it
        })
        // A pull only asks the repository to refresh; the spinner then follows the repository
        // status through the refreshing LiveData.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
            .setOnRefreshListener {
                viewModel.repository.refresh()
                analytics.logEvent("kiss_podcasts_pull_to_refresh")
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.podcast_list_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering stops scrollObserver from running once the view is gone, and clearing the
        // adapter detaches it from the old RecyclerView while the fragment still keeps it in a
        // field.
        adapter.unregisterAdapterDataObserver(scrollObserver)
        val recyclerView: RecyclerView = requireView().findViewById(R.id.podcast_list)
        recyclerView.adapter = null
        val toolbar: Toolbar? = requireView().findViewById(R.id.toolbar)
        toolbar?.let {
            val searchItem: MenuItem = it.menu.findItem(R.id.action_search)
            val searchView: SearchView = searchItem.actionView as SearchView
            // The search listener refers to the view model, so it is removed together with the
            // view.
            searchView.setOnQueryTextListener(null)
        }
    }

    @SuppressLint("CommitTransaction")
    override fun onPodcastClick(view: View, podcast: Podcast) {
        val fragmentActivity: FragmentActivity? = activity
        fragmentActivity?.let {
            // The keyboard is hidden before the details screen replaces the list.
            hideKeyboard()
            val fm: FragmentManager = it.supportFragmentManager
            val ft: FragmentTransaction = fm.beginTransaction()
            // The row's image, whose transition name includes the podcast id, is matched to
            // "podcast_image" in the details fragment.
            ft.addSharedElement(
                view.findViewById(R.id.image),
                "podcast_image"
            )
            // Replacing with a back stack entry lets Back return to this list; the same tag names
            // both the fragment and the entry.
            ft.replace(R.id.content, PodcastDetailsFragment.newInstance(podcast), PodcastDetailsFragment.TAG)
            ft.addToBackStack(PodcastDetailsFragment.TAG)
            ft.commit()
        }
    }

    companion object {
        private const val DEFAULT_POSITION = 0
    }
}

// Hides the soft keyboard, which the search box may have left open.
private fun Fragment.hideKeyboard() {
    // Nothing focused means no keyboard to hide; the flags argument 0 asks for no extra hide
    // options.
    val focused = activity?.currentFocus ?: return
    (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(focused.windowToken, 0)
}
