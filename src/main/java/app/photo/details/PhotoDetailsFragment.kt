/*
 * Shows one photo album as a swipeable pager with a toolbar, date, title and like button. The
 * album arrives as a fragment argument. The shared DetailsViewModel then reloads it from the
 * repository, and each emission refills the pager, the labels and the like state. Page fragments
 * report zoom and taps through the same view model, and this fragment observes it to lock swiping
 * and to show or hide the controls. photoCount feeds the toolbar title on every page change.
 */
package app.photo.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.analytics.Analytics
import app.ui.click.onClick
import com.brasania.kissfm.R
import com.brasania.kissfm.models.PhotoAlbum
import com.brasania.kissfm.ui.widget.CheckableImageView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class PhotoDetailsFragment : Fragment() {

    private lateinit var adapter: PhotoPagerAdapter
    /**
     * Total shown in the toolbar on swipes. It comes from the argument album until the observer
     * below sets it to the live list size.
     */
    private var photoCount = 0

    val viewModel: DetailsViewModel by viewModel()
    internal val logger: Analytics by inject()

    private val pageListener = PageChangeListener()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without the album argument the screen stays unset, and no listeners, adapter or
        // observers are attached.
        val album = arguments?.getParcelable<PhotoAlbum>("param_album") ?: return

        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationIcon(R.drawable.ic_back_button)
            setNavigationOnClickListener(BackClickListener(this@PhotoDetailsFragment))
            inflateMenu(R.menu.share_menu)
            setOnMenuItemClickListener(ShareMenuListener(this@PhotoDetailsFragment))
        }
        adapter = PhotoPagerAdapter(this)
        requireView().findViewById<ViewPager2>(R.id.list).adapter = adapter
        // Keeps up to five pages on each side of the current one alive, so nearby photos stay
        // loaded while swiping.
        requireView().findViewById<ViewPager2>(R.id.list).offscreenPageLimit = 5
        requireView().findViewById<ViewPager2>(R.id.list).registerOnPageChangeCallback(pageListener)
        photoCount = album.photos.size
        // A non-null saved state means the screen is being recreated, so the view model skips
        // counting another view.
        viewModel.setAlbum(album, isRestored = savedInstanceState != null)

        viewModel.album.observe(viewLifecycleOwner) {
            // Only a change in photo count replaces the list. For example, a first emission of 12
            // photos against an empty adapter (0) sets the items and calls updateTitle(0, 12),
            // while a list of the same size with other URLs is not applied.
            if (adapter.itemCount != it.photos.size) {
                adapter.items = it.photos
                photoCount = it.photos.size
                adapter.notifyDataSetChanged()
                updateTitle(0, it.photos.size)
            }
            requireView().findViewById<TextView>(R.id.date).text = it.formattedDate
            requireView().findViewById<TextView>(R.id.title).text = it.name
            // The like button follows the stored liked flag on every emission, not only when the
            // list changes.
            requireView().findViewById<CheckableImageView>(R.id.btn_like).isChecked = it.isLiked
        }
        viewModel.defaultScale.observe(viewLifecycleOwner) {
            // Swiping is allowed only while the current photo is at its unzoomed scale.
            requireView().findViewById<ViewPager2>(R.id.list).isUserInputEnabled = it
        }
        viewModel.controlsLiveData.observe(viewLifecycleOwner) {
            requireView().findViewById<Group>(R.id.control_group).visibility =
                    if (it) View.VISIBLE else View.GONE
        }

        requireView().findViewById<CheckableImageView>(R.id.btn_like).onClick {
            // A checked button means the album is already liked, so the click sends an unlike, and
            // an unchecked button sends a like.
            if ((it as CheckableImageView).isChecked) {
                viewModel.unlike()
                logger.logEvent("kiss_photos_unlike_clicked")
            } else {
                viewModel.like()
                logger.logEvent("kiss_photos_like_clicked")
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.photo_details_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<ViewPager2>(R.id.list).adapter = null
    }

    override fun onResume() {
        super.onResume()
        logger.logScreen("kiss/PhotoDetailsFragment")
    }

    /**
     * position is zero-based, so for position 2 of 12 the string receives 3 and 12.
     */
    fun updateTitle(position: Int, size: Int) {
        requireView().findViewById<Toolbar>(R.id.toolbar).title =
                getString(R.string.photos_details_one_of, position + 1, size)
    }

    /**
     * Uses photoCount rather than the adapter, so before the first album emission the total comes
     * from the argument album.
     */
    private inner class PageChangeListener : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            updateTitle(position, photoCount)
            logger.logEvent("kiss_photos_details_swipe", mapOf("param_position" to position))
        }
    }
}
