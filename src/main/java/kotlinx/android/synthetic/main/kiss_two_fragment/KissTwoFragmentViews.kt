/*
 * Each getter calls requireView() and then findViewById on every read, so nothing is cached.
 * Reading one before the fragment has a view, or after that view is destroyed, throws
 * IllegalStateException. Code that reads a getter often can keep the view in a local.
 */
package kotlinx.android.synthetic.main.kiss_two_fragment

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.brasania.kissfm.R
import com.brasania.kissfm.ui.widget.CheckableImageView
import com.google.android.material.tabs.TabLayout

// Views of layout kiss_two_fragment, looked up in the fragment's view.
val Fragment.toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
val Fragment.stations_pager: ViewPager get() = requireView().findViewById(R.id.stations_pager)
val Fragment.stations_tabs: TabLayout get() = requireView().findViewById(R.id.stations_tabs)
val Fragment.history_list: RecyclerView get() = requireView().findViewById(R.id.history_list)
val Fragment.artist: TextView get() = requireView().findViewById(R.id.artist)
val Fragment.name: TextView get() = requireView().findViewById(R.id.name)
/**
 * Typed as plain View, so only View members are reachable without a cast.
 */
val Fragment.now_playing: View get() = requireView().findViewById(R.id.now_playing)
/**
 * Same name as btn_play in the miniplayer_fragment package, so a file that imports both packages
 * must alias one of them.
 */
val Fragment.btn_play: CheckableImageView get() = requireView().findViewById(R.id.btn_play)
val Fragment.pb_buffering: ContentLoadingProgressBar get() = requireView().findViewById(R.id.pb_buffering)
