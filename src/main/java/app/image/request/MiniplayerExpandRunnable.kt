package app.image.request

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager
import com.brasania.kissfm.MainActivity
import com.brasania.kissfm.R

class MiniplayerExpandRunnable constructor(private val activity: MainActivity) :
    Runnable {

    override fun run() {
        // The delayed transition has to start before main's layout changes so those changes
        // animate; activity.miniplayerTransition is passed as the transition argument.
        TransitionManager.beginDelayedTransition(
            activity.findViewById<ConstraintLayout>(R.id.main),
            activity.miniplayerTransition
        )

        val constraints = ConstraintSet()
        constraints.clone(activity.findViewById<ConstraintLayout>(R.id.main))
        // Hangs the miniplayer group's top on the bottom of main, with no height left to it
        constraints.connect(R.id.miniplayer_group, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
        constraints.constrainHeight(R.id.miniplayer_group, ConstraintSet.MATCH_CONSTRAINT)
        val main = activity.findViewById<ConstraintLayout>(R.id.main)
        constraints.applyTo(main)
    }
}
