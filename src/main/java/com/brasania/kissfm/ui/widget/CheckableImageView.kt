package com.brasania.kissfm.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView

class CheckableImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs), Checkable  {

    private var checked = false

    override fun isChecked() = checked

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved for state_checked. Without it mergeDrawableStates could write
        // past the end of the array.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (checked) {
            View.mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    /**
     * Changes the checked state of this view.
     *
     * @param checked true to check the view, false to uncheck it
     */
    override fun setChecked(checked: Boolean) {
        // The drawable state is refreshed only on a real change, so repeated calls with the same
        // value cost nothing.
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    /**
     * Toggles the checked state of this view.
     */
    override fun toggle() {
        // Assigning isChecked goes through setChecked, so toggling also refreshes the drawable.
        isChecked = !checked
    }

    companion object {
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }
}
