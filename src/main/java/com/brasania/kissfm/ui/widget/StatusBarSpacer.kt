/*
 * A view whose height always equals the device status bar height and whose width follows what its
 * layout allows.
 */
package com.brasania.kissfm.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.util.DeviceUtils

class StatusBarSpacer : View {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context, attrs, defStyleAttr) {
        // The height is read once, at construction, so later changes are not picked up.
        statusBarHeight = DeviceUtils.getStatusBarHeight(context)
    }

    private val statusBarHeight: Int
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val defaultWidth = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        // The height spec is ignored: the status bar height is used whatever the parent asks for.
        setMeasuredDimension(defaultWidth, statusBarHeight)
    }
}
