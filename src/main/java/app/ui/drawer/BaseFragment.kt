/*
 * Base fragment that hooks the activity's navigation drawer to a fragment toolbar and logs the
 * screen on each resume. setupToolbar builds an ActionBarDrawerToggle for the drawer and toolbar,
 * registers it as a drawer listener and routes navigation view selections into the shared
 * NavigationViewModel. onDestroyView removes the toggle and the selection listener, and it expects
 * setupToolbar to have run first, since the toggle is read with !!.
 */
package app.ui.drawer

import android.content.res.Configuration
import android.view.MenuItem
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import app.analytics.Analytics
import app.navigation.NavigationItem
import app.navigation.NavigationViewModel
import com.google.android.material.navigation.NavigationView
import com.brasania.kissfm.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

abstract class BaseFragment : Fragment() {

    /**
     * Activity-scoped, so every fragment of the activity sees the same selection.
     */
    private val navigationViewModel: NavigationViewModel by sharedViewModel()
    val analytics: Analytics by inject()
    private var drawerLayout: DrawerLayout? = null
    private var drawerToggle: ActionBarDrawerToggle? = null

    open fun onDrawerDetached() {}

    abstract val screenName: String

    open fun setupToolbar(toolbar: Toolbar?, title: String) {
        toolbar?.apply {
            setNavigationIcon(R.drawable.ic_menu)
            setTitle(title)
            // Nothing is wired while the fragment has no activity.
            activity?.also { activity ->
                drawerLayout = activity.findViewById(R.id.drawer_layout)
                val drawerToggle = ActionBarDrawerToggle(
                    this@BaseFragment.activity,
                    drawerLayout,
                    toolbar,
                    R.string.drawer_open, R.string.drawer_close
                )
                this@BaseFragment.drawerToggle = drawerToggle
                drawerLayout?.apply {
                    addDrawerListener(drawerToggle)
                }
                val navigationView = activity.findViewById<NavigationView>(R.id.nav_view)
                // Falls back to -1 when no navigation item has been selected yet.
                navigationView.setCheckedItem(navigationViewModel.navItems.value?.id ?: -1)

                navigationView.setNavigationItemSelectedListener(object :
                    NavigationView.OnNavigationItemSelectedListener {

                    override fun onNavigationItemSelected(item: MenuItem): Boolean {
                        val navigationItem = NavigationItem(item.itemId)
                        // The item's checked state follows whether selectItem accepted it.
                        item.isChecked = navigationViewModel.selectItem(navigationItem)
                        navigationView.setCheckedItem(item.itemId)
                        drawerLayout?.closeDrawers()
                        // Returning false leaves the checked state to the two calls above.
                        return false
                    }
                })
            }
        }
    }

    override fun onDestroyView() {
        // Removing the toggle keeps the drawer from holding this view's toolbar after it is gone.
        drawerLayout?.removeDrawerListener(drawerToggle!!)
        drawerToggle = null
        activity?.findViewById<NavigationView>(R.id.nav_view)!!.setNavigationItemSelectedListener(
            null
        )
        super.onDestroyView()
        // Subclasses hear about the detach only after the drawer wiring is cleared.
        onDrawerDetached()
    }

    override fun onResume() {
        super.onResume()
        analytics.logScreen(screenName)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Resyncs the toggle's indicator with the drawer state after the configuration change.
        drawerToggle?.syncState()
    }
}
