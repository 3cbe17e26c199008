/*
 * Shows the settings screen from R.xml.preferences, storing values through SettingsDataStore into
 * the injected SettingsStore. Once the view exists it sets up the toolbar back button and title,
 * shows the installed version name, opens the store listing for rating, and logs HD and
 * buffer-size changes to analytics. The data store is attached in onCreatePreferences and again in
 * onActivityCreated, and cleared in onDestroyView. Each resume re-registers the fragment for
 * nested-screen navigation and dialogs and logs a screen view.
 */
package app.settings.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreferenceCompat
import app.analytics.Analytics
import app.repository.SettingsStore
import com.google.android.material.navigation.NavigationView
import com.brasania.kissfm.R
import org.koin.android.ext.android.inject

class SettingsFragment : PreferenceFragmentCompat() {

    /**
     * Koin resolves both dependencies lazily, on first access.
     */
    private val store: SettingsStore by inject()

    private val analytics: Analytics by inject()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Set before inflating, so each preference reads its initial value from the data store
        // rather than shared preferences.
        preferenceManager.preferenceDataStore = SettingsDataStore(store)
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onDestroyView detaches the data store, so a view rebuilt from the back stack, without a
        // new onCreatePreferences, attaches it again.
        preferenceManager.preferenceDataStore = SettingsDataStore(store)

        val preferenceTitle: String = getString(R.string.navigation_item_settings)

        // Only runs if the preference layout contains a toolbar with this id.
        view?.findViewById<Toolbar>(R.id.toolbar)?.apply {
            this.setNavigationIcon(R.drawable.ic_back_button)
            this.title = preferenceTitle

            val listener = ToolbarBackClickListener(this@SettingsFragment, preferenceTitle)
            this.setNavigationOnClickListener(listener)
        }

        // Flags 0 is enough here, since only versionName is read.
        val packageInfo: PackageInfo = requireContext().run {
            packageManager.getPackageInfo(packageName, 0)
        }

        findPreference<Preference>("app_version")?.let {
            it.summary = packageInfo.versionName
        }

        findPreference<Preference>("rate_app")?.let {
            it.setOnPreferenceClickListener {
                try {//если пользователь имеет на телефоне Google Play
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse("market://details?id=${requireContext().packageName}")
                        )
                    )
                } catch (e: ActivityNotFoundException) {// просим по ссылке открыть в браузере
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=${requireContext().packageName}")
                        )
                    )
                }

                // Logged after either branch succeeds; returning true marks the click as handled.
                analytics.logEvent("kiss_settings_rate_app_clicked")
                true
            }
        }

        findPreference<SwitchPreferenceCompat>("play_hd")?.let {
            // The index chooses the analytics event in PreferenceChangeListener: 0 for HD
            // playback, 1 for buffer size.
            it.onPreferenceChangeListener = PreferenceChangeListener(0)
        }

        findPreference<SeekBarPreference>("kiss_buffer_size")?.let {
            it.onPreferenceChangeListener = PreferenceChangeListener(1)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroyView() {
        // Clears the navigation drawer's item listener before the view is torn down.
        activity
            ?.findViewById<NavigationView>(R.id.nav_view)!!
            .setNavigationItemSelectedListener(null)

        super.onDestroyView()

        // Cleared after super, so nothing writes to the store while the view is gone.
        preferenceManager.preferenceDataStore = null
    }

    override fun onResume() {
        super.onResume()

        // Registered on every resume so nested screens and preference dialogs are handled by this
        // fragment.
        preferenceManager.setOnNavigateToScreenListener(this)
        preferenceManager.setOnDisplayPreferenceDialogListener(this)

        analytics.logScreen("kiss/SettingsFragment")
    }

    /**
     * Returning true lets the new value be saved through SettingsDataStore. The casts rely on the
     * switch sending a Boolean and the seek bar sending an Int.
     */
    inner class PreferenceChangeListener(private val index: Int): Preference.OnPreferenceChangeListener {
        override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
            return when (index) {
                0 -> {
                    analytics.logEvent("kiss_settings_paly_hd", mapOf("param_value" to (newValue as Boolean)))
                    true
                }
                1 -> {
                    analytics.logEvent("kiss_settings_buffer_size", mapOf("param_value" to (newValue as Int)))
                    true
                }
                else -> throw NullPointerException()
            }
        }
    }
}
