/*
 * Shows a podcast's list label, picking the text and color from one of four states. Every state
 * except NONE sets both a color and a string resource. NONE only clears the text, so the color
 * from the previous state stays until another state is set.
 */
package com.brasania.kissfm.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.brasania.kissfm.R

class PodcastStateTextView : AppCompatTextView {

    /**
     * The shorter constructors chain to the three-argument one with a null attribute set and a
     * zero style. Inflation and creation from code therefore take the same path.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setState(podcastState: PodcastState) {
        when(podcastState) {
            PodcastState.NONE -> text = ""
            PodcastState.NEW -> {
                setTextColor(resources.getColor(R.color.podcast_new))
                text = resources.getString(R.string.podcasts_list_label_new)
            }
            PodcastState.DOWNLOADING -> {
                setTextColor(resources.getColor(R.color.podcast_downloading))
                text = resources.getString(R.string.podcasts_list_label_downloading)
            }
            PodcastState.DOWNLOADED -> {
                setTextColor(resources.getColor(R.color.podcast_downloaded))
                text = resources.getString(R.string.podcasts_list_label_downloaded)
            }
        }
    }

    enum class PodcastState {
        NONE,
        NEW,
        DOWNLOADING,
        DOWNLOADED
    }
}
