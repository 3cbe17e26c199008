package kotlinx.android.synthetic.main.kiss_two_station_item.view

import android.view.View
import android.widget.ImageView
import com.brasania.kissfm.R

// Views of layout kiss_two_station_item, looked up in the given view.
val View.image: ImageView get() = findViewById(R.id.image)
