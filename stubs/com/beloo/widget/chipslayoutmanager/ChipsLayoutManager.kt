// Stand-in for ChipsLayoutManager (not served): lays chips in centred rows by handing on to flexbox's FlexboxLayoutManager.
package com.beloo.widget.chipslayoutmanager

import android.content.Context
import android.view.Gravity
import android.view.View
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.AlignSelf
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

class ChipsLayoutManager private constructor(context: Context) : FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP) {

    private var gravityResolver: IChildGravityResolver? = null
    private var maxViewsInRow = 0
    private var scrollingEnabled = true

    /**
     * Each chip gets the vertical part of its resolved gravity, and a chip that would exceed
     * maxViewsInRow starts a new row.
     */
    override fun getFlexItemAt(index: Int): View? {
        val view = super.getFlexItemAt(index) ?: return null
        val params = view.layoutParams as? FlexboxLayoutManager.LayoutParams ?: return view
        params.isWrapBefore = maxViewsInRow > 0 && index > 0 && index % maxViewsInRow == 0
        gravityResolver?.let { params.alignSelf = alignOf(it.getItemGravity(index), AlignSelf.AUTO) }
        return view
    }

    override fun canScrollVertically() = scrollingEnabled && super.canScrollVertically()

    class Builder internal constructor(private val context: Context) {
        private var childGravity = Gravity.CENTER
        private var gravityResolver: IChildGravityResolver? = null
        private var maxViewsInRow = 0
        private var scrollingEnabled = true

        fun setChildGravity(gravity: Int) = apply { childGravity = gravity }

        fun setGravityResolver(resolver: IChildGravityResolver) = apply { gravityResolver = resolver }

        fun setMaxViewsInRow(count: Int) = apply { maxViewsInRow = count }

        fun setScrollingEnabled(enabled: Boolean) = apply { scrollingEnabled = enabled }

        /**
         * Flexbox lays the last row out like every other row, which is what true asks for.
         */
        fun withLastRow(withLastRow: Boolean) = this

        fun build() = ChipsLayoutManager(context).also {
            // The horizontal part of the child gravity places each row, the vertical part aligns
            // the chips inside it.
            it.justifyContent = when (childGravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
                Gravity.CENTER_HORIZONTAL -> JustifyContent.CENTER
                Gravity.RIGHT, Gravity.END -> JustifyContent.FLEX_END
                else -> JustifyContent.FLEX_START
            }
            it.alignItems = alignOf(childGravity, AlignItems.FLEX_START)
            it.gravityResolver = gravityResolver
            it.maxViewsInRow = maxViewsInRow
            it.scrollingEnabled = scrollingEnabled
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)

        // AlignItems and AlignSelf share the values FLEX_START, FLEX_END and CENTER.
        private fun alignOf(gravity: Int, otherwise: Int) = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.TOP -> AlignItems.FLEX_START
            Gravity.CENTER_VERTICAL -> AlignItems.CENTER
            Gravity.BOTTOM -> AlignItems.FLEX_END
            else -> otherwise
        }
    }
}
