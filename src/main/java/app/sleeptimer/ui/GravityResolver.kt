package app.sleeptimer.ui

import android.view.Gravity
import e.d.a.a.m.k

/**
 * Every position gets CENTER_HORIZONTAL, whatever its index.
 */
object GravityResolver : k {
  override fun a(position: Int) = Gravity.CENTER_HORIZONTAL
}
