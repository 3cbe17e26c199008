/*
 * Fragment getters for the videos screen that search requireView() anew on each read.
 */
package kotlinx.android.synthetic.main.videos_fragment

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brasania.kissfm.R

// Views of layout videos_fragment, looked up in the fragment's view.
val Fragment.toolbar: View get() = requireView().findViewById(R.id.toolbar)
val Fragment.list: RecyclerView get() = requireView().findViewById(R.id.list)
/**
 * Same name and type as swipeContainer in news_list_fragment, only in another package.
 */
val Fragment.swipeContainer: SwipeRefreshLayout get() = requireView().findViewById(R.id.swipeContainer)
