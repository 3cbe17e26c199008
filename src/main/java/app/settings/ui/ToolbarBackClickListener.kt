/*
 * Turns a toolbar navigation click into a back press on the fragment's attached activity.
 */
package app.settings.ui

import android.view.View

class ToolbarBackClickListener(private val fragment: SettingsFragment, title: String): View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.activity?.onBackPressed()
    }
}
