package kotlinx.android.synthetic.main.kiss_one_video_fragment

import android.app.Activity
import com.brasania.kissfm.R
import com.google.android.exoplayer2.ui.PlayerView

// Views of layout kiss_one_video_fragment, looked up in the activity.
val Activity.video_view: PlayerView get() = findViewById(R.id.video_view)
