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
        // animate; activity.disposables is passed as the transition argument.
        TransitionManager.beginDelayedTransition(
            activity.findViewById<ConstraintLayout>(R.id.main),
            activity.disposables
        )

        val constraints = ConstraintSet()
        constraints.b(activity.findViewById<ConstraintLayout>(R.id.main))
        // An entry for miniplayer_group is created when missing, so the field writes below always
        // have a target.
        if (!constraints.c.containsKey(R.id.miniplayer_group)) {
            constraints.c[R.id.miniplayer_group] = ConstraintSet.a()
        }
        // Sets the miniplayer group's constraint fields directly
        val groupLayout = constraints.c[R.id.miniplayer_group].d
        groupLayout.m = 0
        groupLayout.l = -1
        groupLayout.p = -1
        groupLayout.F = 0
        constraints.c(R.id.miniplayer_group, 0)
        val main = activity.findViewById<ConstraintLayout>(R.id.main)
        constraints.a(main, true)
        // Main's own constraint set is cleared and a layout pass is requested only after the edits
        // are applied.
        main.setConstraintSet(null)
        main.requestLayout()
    }
}
