package app.image.request

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager
import com.brasania.kissfm.MainActivity
import com.brasania.kissfm.R

class MiniplayerCollapseRunnable constructor(
    private val activity: MainActivity,
    private val animate: Boolean
) : Runnable {

    override fun run() {
        // Animates only when animate is true; otherwise the change takes effect without a
        // transition.
        if (animate) {
            TransitionManager.beginDelayedTransition(
                activity.findViewById<ConstraintLayout>(R.id.main),
                activity.miniplayerTransition
            )
        }
        val constraints = ConstraintSet()
        constraints.clone(activity.findViewById<ConstraintLayout>(R.id.main))
        // Frees the miniplayer group's top, so it rests on the bottom of main at its own height
        constraints.clear(R.id.miniplayer_group, ConstraintSet.TOP)
        constraints.constrainHeight(R.id.miniplayer_group, ConstraintSet.WRAP_CONTENT)
        val main = activity.findViewById<ConstraintLayout>(R.id.main)
        constraints.applyTo(main)
    }
}
