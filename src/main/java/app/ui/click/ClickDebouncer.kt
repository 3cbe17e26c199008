package app.ui.click

import android.view.View

// Disables the view while the action runs and re-enables it shortly after, swallowing repeated clicks.
class ClickDebouncer(
    private val view: View,
    private val onClickAction: (View) -> Unit,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        view.isEnabled = false
        onClickAction(view)
        // The delay starts only after onClickAction returns, so the view stays disabled throughout
        // the action.
        view.postDelayed({ view.isEnabled = true }, 100)
    }
}

// Sets a debounced click action on the view.
fun View.onClick(action: (View) -> Unit) = setOnClickListener(ClickDebouncer(this, action))
