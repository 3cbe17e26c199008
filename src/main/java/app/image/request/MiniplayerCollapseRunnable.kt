package app.image.request

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager
import com.brasania.kissfm.MainActivity
import com.brasania.kissfm.R

class MiniplayerCollapseRunnable constructor(
    private val activity: MainActivity,
    private val expand: Boolean
) : Runnable {

    override fun run() {
        // Animates only when expand is true; otherwise the change takes effect without a
        // transition.
        if (expand) {
            TransitionManager.beginDelayedTransition(
                activity.findViewById<ConstraintLayout>(R.id.main),
                activity.disposables
            )
        }
        val constraints = ConstraintSet()
        constraints.b(activity.findViewById<ConstraintLayout>(R.id.main))
        // Resets the miniplayer group's constraint fields when it has any
        if (constraints.c.containsKey(R.id.miniplayer_group)) {
            val groupLayout = constraints.c[R.id.miniplayer_group].d
            groupLayout.m = -1
            groupLayout.l = -1
            groupLayout.F = -1
            groupLayout.K = -1
        }
        // Runs whether or not the group had an entry, passing -2 where the expand runnable passes
        // 0.
        constraints.c(R.id.miniplayer_group, -2)
        val main = activity.findViewById<ConstraintLayout>(R.id.main)
        constraints.a(main, true)
        // Same order as the expand runnable: apply the edits, clear main's set, then request
        // layout.
        main.setConstraintSet(null)
        main.requestLayout()
    }
}
