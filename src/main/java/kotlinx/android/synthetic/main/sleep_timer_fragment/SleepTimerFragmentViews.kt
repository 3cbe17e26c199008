/*
 * Exposes the sleep timer's toolbar, circular progress, time text, list and start button to a
 * Fragment. Each read looks the view up again through requireView(), which throws when the
 * fragment has no view.
 */
package kotlinx.android.synthetic.main.sleep_timer_fragment

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brasania.kissfm.R
import com.brasania.kissfm.ui.widget.CheckableImageView
import com.mikhaellopez.circularprogressbar.CircularProgressBar

// Views of layout sleep_timer_fragment, looked up in the fragment's view.
val Fragment.toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
/**
 * CircularProgressBar comes from an outside library, not from the Android widget set.
 */
val Fragment.time_progress: CircularProgressBar get() = requireView().findViewById(R.id.time_progress)
val Fragment.time: TextView get() = requireView().findViewById(R.id.time)
val Fragment.list: RecyclerView get() = requireView().findViewById(R.id.list)
val Fragment.btn_start: CheckableImageView get() = requireView().findViewById(R.id.btn_start)
