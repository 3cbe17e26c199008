/*
 * Shows the paged news list and opens a details screen for a tapped item. On activity creation it
 * builds NewsAdapter, observes the ViewModel's news and refreshing LiveData, and wires
 * pull-to-refresh to the repository. The refresh state comes back through refreshing to the
 * spinner. The data observer registered on the adapter is removed in onDestroyView, where the
 * adapter is also detached. Taps arrive in onNewsClick, which replaces the content container with
 * NewsDetailsFragment.
 */
package app.news.list

import android.os.Bundle
import android.transition.Fade
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.news.details.NewsDetailsFragment
import app.transition.DetailsTransition
import app.ui.drawer.BaseFragment
import com.bumptech.glide.Glide
import com.brasania.kissfm.R
import com.brasania.kissfm.models.News
import kotlinx.android.synthetic.main.news_list_fragment.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class NewsListFragment : BaseFragment(), NewsAdapter.OnNewsClickListener {

    private lateinit var adapter: NewsAdapter
    private val viewModel: NewsListViewModel by viewModel()

    // Scrolls the list back to the top when new items are inserted at its start
    private val scrollObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            // The first list is submitted before the adapter is attached, so its insert at 0 finds
            // no adapter and does not scroll. A later list with new items at the front, for
            // instance after a refresh, does scroll.
            if (START_POSITION == positionStart && list.adapter != null) {
                // Posting defers the scroll until after the pending layout. The safe call skips it
                // if the view has been destroyed by then.
                list.post {
                    list?.scrollToPosition(0)
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar(toolbar, getString(R.string.news_screen_title))
        val glide = Glide.with(this)
        adapter = NewsAdapter(glide, this)
        val layoutManager = LinearLayoutManager(context)
        list.layoutManager = layoutManager
        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(requireContext(), R.drawable.song_divider)?.let { itemDecoration.setDrawable(it) }
        list.addItemDecoration(itemDecoration)
        adapter.registerAdapterDataObserver(scrollObserver)
        viewModel.news.observe(viewLifecycleOwner, Observer {
            adapter.submitList(it)
            // The adapter is attached only once, after the first list arrives; later lists are
            // just diffed into it.
            if (list.adapter == null) {
                list.adapter = adapter
            }
        })
        viewModel.refreshing.observe(viewLifecycleOwner, Observer {
            swipeContainer.isRefreshing = it
        })
        // The spinner is not stopped here. refreshing turns it off when the status leaves
        // STARTED.
        swipeContainer.setOnRefreshListener {
            viewModel.repository.refreshNews()
            analytics.logEvent("kiss_news_pull_to_refresh")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.news_list_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the registration in onActivityCreated. The adapter field outlives the
        // view, so without it later data changes would still try to scroll the destroyed list.
        adapter.unregisterAdapterDataObserver(scrollObserver)
        list.adapter = null
    }

    override fun onNewsClick(view: View, news: News) {
        requireContext()
        val fms = requireActivity().supportFragmentManager
        val transaction = fms.beginTransaction()
        // The tapped row's image becomes the shared element, mapped to the name news_image for the
        // entering screen.
        transaction.addSharedElement(view.findViewById(R.id.image), "news_image")
        val fragment = NewsDetailsFragment().also { f ->
            f.sharedElementEnterTransition = DetailsTransition()
            f.sharedElementReturnTransition = DetailsTransition()
            f.enterTransition = Fade()
            // bundleOf accepts News only if it is Parcelable or Serializable; otherwise it throws.
            f.arguments = bundleOf("param_news" to news)
        }
        transaction.replace(R.id.content, fragment, NewsDetailsFragment.TAG)
        // The back-stack entry lets Back return to this list and run the return transitions.
        transaction.addToBackStack(NewsDetailsFragment.TAG)
        transaction.commit()
    }

    override val screenName = "kiss/NewsListFragment"

    companion object {
        private const val START_POSITION = 0
    }

}
