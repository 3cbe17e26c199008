package kotlinx.android.synthetic.main.kiss_two_fragment.view

import android.view.View
import android.widget.TextView
import com.brasania.kissfm.R

// Views of layout kiss_two_fragment, looked up in the given view.
val View.artist: TextView get() = findViewById(R.id.artist)
val View.name: TextView get() = findViewById(R.id.name)
