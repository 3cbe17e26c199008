/*
 * Shows the posters in a grid with pull-to-refresh and opens a detail screen when one is tapped.
 * The view model's paged list feeds the adapter. An adapter data observer scrolls back to the top
 * on inserts at position zero and toggles the empty view. The adapter and its observer are created
 * in onActivityCreated and released in onDestroyView, so each view gets its own. Taps return
 * through PosterClickListener and replace the content area with PosterDetailsFragment, sharing the
 * thumbnail.
 */
package app.poster.details

import android.os.Bundle
import android.transition.Fade
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import androidx.lifecycle.observe
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.brasania.kissfm.R
import com.brasania.kissfm.models.Poster
import app.ui.drawer.BaseFragment
import app.util.GridSpacingItemDecoration
import app.util.MessageUtils
import app.transition.DetailsTransition
import kotlinx.android.synthetic.main.posters_fragment.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class PostersFragment : BaseFragment(), PosterAdapter.PosterClickListener {

    private val viewModel by viewModel<PostersViewModel>()
    private lateinit var adapter: PosterAdapter
    private val scrollObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            // The list.adapter check skips the first fill, which arrives before the adapter is
            // attached to the list, so only later inserts at the top scroll.
            if (positionStart == ZERO_POSITION && list.adapter != null) {
                MessageUtils.log(screenName, "scroll list to top")
                // The scroll is posted so it runs after the new rows are laid out, and the safe
                // call covers a view destroyed in between.
                list.post { list?.scrollToPosition(ZERO_POSITION) }
            }
            setEmptyVisible(false)
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            // The empty view appears only once a removal leaves the adapter with no rows.
            if (adapter.itemCount == 0) setEmptyVisible(true)
        }
    }

    //region Lifecycle methods

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupToolbar(toolbar, getString(R.string.posters_title))

        val columns = resources.getInteger(R.integer.photo_albums_columns)
        val spacing = resources.getDimensionPixelSize(R.dimen.category_grid_space)
        val includeEdge = true
        val manager = GridLayoutManager(context, columns)
        list.layoutManager = manager
        adapter = PosterAdapter(Glide.with(this), this)
        val itemDecoration = GridSpacingItemDecoration(columns, spacing, includeEdge)
        list.addItemDecoration(itemDecoration)
        adapter.registerAdapterDataObserver(scrollObserver)
        // The list is submitted before the adapter is attached, so the first fill does not scroll.
        // An empty list shows the empty view at once, because no insert event follows.
        viewModel.posters.observe(viewLifecycleOwner) { list ->
            adapter.submitList(list)
            if (list.count() == 0) setEmptyVisible(true)
            if (this.list.adapter == null) this.list.adapter = adapter
        }
        viewModel.refreshing.observe(viewLifecycleOwner) { status ->
            swipe_container.isRefreshing = status
        }
        swipe_container.setOnRefreshListener {
            // This only starts the repository refresh; the spinner follows viewModel.refreshing.
            viewModel.repository.refreshPosters()
            analytics.logEvent("kiss_posters_pull_to_refresh")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.posters_fragment, container, false)
    }

    override val screenName = "kiss/PostersFragment"

    override fun onDestroyView() {
        super.onDestroyView()
        // The observer is unregistered because each new view registers it on a fresh adapter.
        adapter.unregisterAdapterDataObserver(scrollObserver)
        list.adapter = null
    }

    //endregion

    override fun onPosterClick(view: View, item: Poster) {
        requireContext()
        val sharedElement = view.findViewById<View>(R.id.image)
        requireActivity().supportFragmentManager.commit {
            // The thumbnail keeps the per-poster name set in PosterAdapter, and the detail
            // screen's view named "poster_image" is the one it is matched to.
            addSharedElement(sharedElement, "poster_image")
            val bundle = bundleOf(PosterDetailsFragment.PARAM_POSTER_ID to item.externalId)
            replace(R.id.content, PosterDetailsFragment().apply {
                sharedElementEnterTransition = DetailsTransition()
                sharedElementReturnTransition = DetailsTransition()
                exitTransition = Fade()
                arguments = bundle
            }, "kiss/PosterDetailsFragment")
            addToBackStack("kiss/PhotoDetailsFragment")
        }
    }

    companion object {
        private const val ZERO_POSITION = 0
    }

    private fun setEmptyVisible(visible: Boolean) {
        empty_view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
