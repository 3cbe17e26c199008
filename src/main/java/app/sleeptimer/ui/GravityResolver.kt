/*
 * Supplies the chips layout manager a per-item gravity that centers every item horizontally,
 * whatever its position.
 */
package app.sleeptimer.ui

import android.view.Gravity
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver

object GravityResolver : IChildGravityResolver {
  override fun getItemGravity(position: Int) = Gravity.CENTER_HORIZONTAL
}
