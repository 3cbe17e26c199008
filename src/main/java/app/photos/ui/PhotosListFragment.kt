/*
 * Shows the photo albums as a grid with pull-to-refresh and opens an album's details on tap.
 * onActivityCreated builds the grid and the adapter, then observes PhotosViewModel. Each albums
 * PagedList is submitted to the adapter, and isLoading drives the refresh spinner. scrollObserver
 * returns the list to the top when items are inserted at position 0. onDestroyView detaches both
 * the observer and the adapter, and the next view gets a new adapter.
 */
package app.photos.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.drawer.BaseFragment
import app.photo.details.PhotoDetailsFragment
import app.util.GridSpacingItemDecoration
import com.bumptech.glide.Glide
import com.brasania.kissfm.R
import com.brasania.kissfm.models.PhotoAlbum
import kotlin.LazyThreadSafetyMode.NONE
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PhotosListFragment : BaseFragment(), PhotoAlbumAdapter.AlbumClickListener {

    override val screenName = "kiss/PhotosListFragment"

    /**
     * NONE skips synchronisation, because the view model is read only from the fragment's
     * main-thread callbacks.
     */
    private val viewModel by lazy(NONE) { getViewModel(PhotosViewModel::class) }

    private lateinit var adapter: PhotoAlbumAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.photos_list_fragment, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar(requireView().findViewById<Toolbar>(R.id.toolbar), getString(R.string.photos_screen_title))
        // The column count and spacing come from resources, so they can differ per screen
        // configuration.
        val spanCount = resources.getInteger(R.integer.photo_albums_columns)
        val space = resources.getDimensionPixelSize(R.dimen.category_grid_space)
        with(context) {
            requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
                GridLayoutManager(this, spanCount)
            // Glide requests are tied to this fragment's lifecycle, and the fragment itself
            // receives album clicks.
            adapter = PhotoAlbumAdapter(Glide.with(this@PhotosListFragment), this@PhotosListFragment)
            // The decoration gets the same spanCount as the layout manager, so the spacing lines
            // up with the columns.
            requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(
                GridSpacingItemDecoration(spanCount, space, true)
            )
        }
        // The observer is registered before any list is submitted, so it also sees the first
        // page's insertion.
        adapter.registerAdapterDataObserver(scrollObserver)
        viewModel.albums.observe(viewLifecycleOwner, Observer {
            adapter.submitList(it)
            // The adapter is attached only once, after its first list has been submitted. Later
            // emissions just replace the list.
            if (requireView().findViewById<RecyclerView>(R.id.list).adapter == null) {
                requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
            }
        })
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = it
        })
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener {
            // This only asks the repository to reload; the spinner state comes back through
            // isLoading.
            viewModel.repository.refreshAlbums()
            analytics.logEvent("kiss_photos_pull_to_refresh")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the registration in onActivityCreated, which runs again with a new
        // adapter for the next view.
        adapter.unregisterAdapterDataObserver(scrollObserver)
        requireView().findViewById<RecyclerView>(R.id.list).adapter = null
    }

    override fun onAlbumClick(album: PhotoAlbum) {
        requireActivity().supportFragmentManager.commit {
            // The album travels in the "param_album" argument, and bundleOf throws unless
            // PhotoAlbum is a type a Bundle can hold. Replacing R.id.content and adding to the
            // back stack lets Back return to this list.
            replace(R.id.content, PhotoDetailsFragment().apply {
                arguments = bundleOf(
                    "param_album" to album
                )
            }, "kiss/PhotoDetailsFragment")
            addToBackStack("kiss/PhotoDetailsFragment")
        }
    }

    private val scrollObserver = object : RecyclerView.AdapterDataObserver() {

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            // Albums are ordered newest first, so an insert at 0 means newer albums arrived above
            // the ones already shown.
            if (positionStart == DEFAULT_POSITION) {
                requireView().findViewById<RecyclerView>(R.id.list).run {
                    if (adapter != null) {
                        // Posting lets the scroll run after the list has laid out the inserted
                        // rows. By then the view may be gone, hence the null-safe lookup.
                        post {
                            view?.findViewById<RecyclerView>(R.id.list)?.scrollToPosition(DEFAULT_POSITION)
                        }
                    }
                }
            }
        }

    }

    companion object {

        private const val DEFAULT_POSITION = 0

    }

}
