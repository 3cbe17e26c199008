/*
 * Gives a Fragment the posters screen's toolbar, list, refresh container and empty view. Every
 * getter repeats requireView().findViewById, so it throws when the fragment has no view.
 */
package kotlinx.android.synthetic.main.posters_fragment

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brasania.kissfm.R

// Views of layout posters_fragment, looked up in the fragment's view.
val Fragment.toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
val Fragment.list: RecyclerView get() = requireView().findViewById(R.id.list)
val Fragment.swipe_container: SwipeRefreshLayout get() = requireView().findViewById(R.id.swipe_container)
/**
 * Typed as plain View, so callers reach only View members such as visibility.
 */
val Fragment.empty_view: View get() = requireView().findViewById(R.id.empty_view)
