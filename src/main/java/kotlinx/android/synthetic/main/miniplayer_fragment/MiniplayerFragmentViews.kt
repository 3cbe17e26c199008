/*
 * Gives a Fragment the mini player's play button, song texts, image, progress bar and main view.
 * Each getter searches requireView() anew on every read, so it works only while the fragment's
 * view exists.
 */
package kotlinx.android.synthetic.main.miniplayer_fragment

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brasania.kissfm.R
import com.brasania.kissfm.ui.widget.CheckableImageView

// Views of layout miniplayer_fragment, looked up in the fragment's view.
val Fragment.btn_play: CheckableImageView get() = requireView().findViewById(R.id.btn_play)
val Fragment.song_artist: TextView get() = requireView().findViewById(R.id.song_artist)
val Fragment.song_name: TextView get() = requireView().findViewById(R.id.song_name)
val Fragment.image: ImageView get() = requireView().findViewById(R.id.image)
/**
 * A plain ProgressBar, unlike the ContentLoadingProgressBar that kiss_two_fragment uses for
 * buffering.
 */
val Fragment.playback_progress: ProgressBar get() = requireView().findViewById(R.id.playback_progress)
val Fragment.miniplayer_main: View get() = requireView().findViewById(R.id.miniplayer_main)
