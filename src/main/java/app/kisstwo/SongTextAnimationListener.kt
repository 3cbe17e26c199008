/*
 * Swaps the song text at the midpoint of the fragment's fade animation: attached to the fade-out
 * set, it writes the artist and either the song name or a loading text once the views are
 * invisible.
 */
package app.kisstwo

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.brasania.kissfm.R
import com.brasania.kissfm.models.Song
import kotlinx.android.synthetic.main.kiss_two_fragment.view.*

class SongTextAnimationListener(val fragment: KissTwoFragment, val song: Song) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        // Removes this listener so the text is written only once for this animator.
        animation?.removeAllListeners()
        // A detached fragment has no context, and getString below would throw.
        if (fragment.context == null) return
        // An empty song shows the loading text instead of a name.
        val playing = song.isEmpty().not()
        fragment.view?.artist?.text = song.artist
        fragment.view?.name?.text = if (playing) song.name else fragment.getString(R.string.general_loading)
    }
}
