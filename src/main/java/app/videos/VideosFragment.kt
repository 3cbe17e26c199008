/*
 * Shows videos in a grid. VideosViewModel's paged list feeds VideoAdapter, its refreshing flag
 * drives the swipe spinner, and pull-to-refresh asks the repository to reload. The adapter is
 * attached to the list only after the first page is submitted. A tap first looks for an installed
 * YouTube app. If none is found, a styled Snackbar appears at the top of the screen; otherwise a
 * standalone player intent is started and the click is logged.
 */
package app.videos

import android.content.ActivityNotFoundException
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.android.youtube.player.YouTubeStandalonePlayer
import com.brasania.kissfm.R
import com.brasania.kissfm.models.Video

import app.ui.drawer.BaseFragment
import app.util.DeviceUtils
import app.util.GridSpacingItemDecoration

import kotlinx.android.synthetic.main.videos_fragment.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class VideosFragment : BaseFragment(), VideoAdapter.OnVideoClickListener {

    private val viewModel: VideosViewModel by viewModel()
    private lateinit var adapter: VideoAdapter
    /**
     * Scrolls back to the top when rows are inserted at position 0. The first submitList inserts
     * while list.adapter is still null, so the first load does not scroll; later inserts at 0 do.
     * The scroll is posted so it runs after layout, and `list?` covers a view destroyed before the
     * runnable runs.
     */
    private val scrollToTopObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            if (positionStart == 0 && list.adapter != null) {
                list.post {
                    list?.scrollToPosition(0)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.videos_fragment, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupToolbar(toolbar as Toolbar?, getString(R.string.navigation_item_video))

        // The same column count goes to the layout manager and to the spacing decoration, so the
        // two agree.
        val spanCount = resources.getInteger(R.integer.photo_albums_columns)
        val spacing = resources.getDimensionPixelSize(R.dimen.category_grid_space)
        val includeEdge = true

        val layoutManager = GridLayoutManager(context, spanCount)
        list.apply {
            this.layoutManager = layoutManager
        }

        adapter = VideoAdapter(Glide.with(this), this)
        list.addItemDecoration(GridSpacingItemDecoration(spanCount, spacing, includeEdge))
        // Registered before any list is submitted, so it sees the first insert as well.
        adapter.registerAdapterDataObserver(scrollToTopObserver)
        /**
         * Observe videos pager data.
         */
        viewModel.videos.observe(viewLifecycleOwner, Observer<PagedList<Video>> {
            adapter.submitList(it)
            // The adapter is set only once; later emissions just submit the new list.
            if (list.adapter == null) {
                list.adapter = adapter
            }
        })

        viewModel.refreshing.observe(viewLifecycleOwner, Observer {
            swipeContainer.isRefreshing = it
        })

        // The spinner turns off through refreshing once the repository's status stream emits
        // something other than STARTED.
        swipeContainer.setOnRefreshListener {
            viewModel.repository.refreshVideos()
            analytics.logEvent("kiss_videos_pull_to_refresh")
        }
    }

    override val screenName = "kiss/VideosFragment"

    override fun onVideoClick(video: Video) {
        val context = requireContext()

        // Picks the YouTube package from device features: leanback gives the TV package, the
        // Google TV feature gives the googletv one, and anything else gives the phone app.
        // getApplicationInfo throws NameNotFoundException for a missing package, which makes the
        // result false.
        val isPackageInstalled = try {
            val packageManager = context.packageManager
            val youTubePackageName = when {
                packageManager.hasSystemFeature("android.software.leanback") -> "com.google.android.youtube.tv"
                packageManager.hasSystemFeature("com.google.android.tv") -> "com.google.android.youtube.googletv"
                else -> "com.google.android.youtube"
            }
            context.packageManager.getApplicationInfo(youTubePackageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        if (!isPackageInstalled) {
            // Anchored to the activity's snap_container view.
            val snackbar = Snackbar.make(requireActivity().findViewById<View>(R.id.snap_container), R.string.videos_install_youtube_message, Snackbar.LENGTH_LONG)
            snackbar.setAction(R.string.general_ok, YoutubeInstallClickListener(this))
            (snackbar.view as ViewGroup).getChildAt(0)
                    .let { it as SnackbarContentLayout }
                    .actionView
                    .setTextColor(resources.getColor(R.color.colorPink))
            // Tints the background, and the lines around this one recolour the action and message
            // texts, to match the app theme.
            snackbar.view.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.colorPrimary))
            (snackbar.view as ViewGroup).getChildAt(0)
                    .let { it as SnackbarContentLayout }
                    .messageView
                    .setTextColor(resources.getColor(R.color.text_secondary_inverse))

            snackbar.view.apply {
                // The cast assumes the Snackbar sits in a FrameLayout; it throws
                // ClassCastException otherwise. The Snackbar is moved to the top, just below the
                // status bar.
                layoutParams = layoutParams.let { it as FrameLayout.LayoutParams }.apply {
                    gravity = Gravity.TOP
                    topMargin = DeviceUtils.getStatusBarHeight(requireActivity())
                }
            }

            snackbar.animationMode = Snackbar.ANIMATION_MODE_SLIDE
            snackbar.show()
            // Returning here skips both the player launch and the click analytics event.
            return
        }

        val activity = requireActivity()

        // The arguments are start time 0 ms, autoplay on and lightbox mode off.
        val intent = YouTubeStandalonePlayer.createVideoIntent(activity, "YOUR_YOUTUBE_DEVELOPER_KEY", video.videoId, 0, true, false)

        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // YouTube is not installed
        }
        // Logged even when the launch above threw ActivityNotFoundException.
        analytics.logEvent("kiss_videos_video_clicked")
    }

}
