// Stand-in for ChipsLayoutManager's IChildGravityResolver (not served): the gravity of the chip at a position.
package com.beloo.widget.chipslayoutmanager.gravity

interface IChildGravityResolver {
    fun getItemGravity(position: Int): Int
}
