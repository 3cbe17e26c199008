/*
 * Drives the settings screen from MainActivity. openSettings launches on the chart destination,
 * selects the settings item, and returns the single SettingsFragment shown. The tests read
 * preference summaries and click preferences, the seek bar listener and the toolbar's navigation
 * button. They check the results in the SettingsStore from the running Koin context, in the
 * activity Robolectric records as started, or in the fragments the manager holds afterwards.
 */
package app.settings

import android.net.Uri
import android.widget.ImageButton
import android.widget.SeekBar
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import app.chart.ChartFragment
import app.chart.ScreenHost
import app.navigation.NavigationViewModel
import app.repository.SettingsStore
import app.settings.ui.SettingsFragment
import com.brasania.kissfm.MainActivity
import com.brasania.kissfm.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInApiServer

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    private lateinit var server: StandInApiServer

    @Before
    fun setUp() {
        server = ScreenHost.startServer()
    }

    @After
    fun tearDown() = server.stop()

    private fun openSettings(): Pair<MainActivity, SettingsFragment> {
        val activity = ScreenHost.launch(NavigationViewModel.KISS_CHART).get()
        ScreenHost.select(activity, R.id.settings)
        // single fails unless exactly one SettingsFragment is attached.
        return activity to activity.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
    }

    @Test
    fun showsTheVersion() {
        val (activity, settings) = openSettings()
        // The expected value comes from the package manager, so the test holds whatever version
        // the build sets.
        val versionName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        assertEquals(versionName, settings.findPreference<Preference>("app_version")!!.summary)
    }

    @Test
    fun rateOpensTheStoreLink() {
        val (activity, settings) = openSettings()
        settings.findPreference<Preference>("rate_app")!!.performClick()
        // Robolectric records started activities instead of launching them, and
        // nextStartedActivity returns the one the click started.
        assertEquals(Uri.parse("market://details?id=${activity.packageName}"), shadowOf(activity.application).nextStartedActivity.data)
    }

    @Test
    fun hdAndBufferSizeAreStoredUnderThePlayersKeys() {
        val (_, settings) = openSettings()
        // Taken from the running Koin context, so the test reads the store that the screen is
        // expected to write to.
        val store = KoinContextHandler.get().get<SettingsStore>()
        // Subscribed before the changes, so the test observer records every key changed from here
        // on.
        val changes = store.changesSubject.test()

        settings.findPreference<SwitchPreferenceCompat>("play_hd")!!.performClick()
        assertTrue(store.prefs.getBoolean(SettingsStore.KEY_SETTINGS_PLAY_HD, false))

        // The user drags the seek bar; its listener stores the value it shows.
        val seekBar = settings.listView.findViewById<SeekBar>(androidx.preference.R.id.seekbar)
        // The shadow exposes the listener that the preference set on the bar, so a drag is
        // simulated by calling it with fromUser true.
        val listener = shadowOf(seekBar).onSeekBarChangeListener
        seekBar.progress = 119
        listener.onProgressChanged(seekBar, seekBar.progress, true)
        // Progress 119 is stored as 120, so the stored value sits one above the bar's progress.
        assertEquals(120, store.bufferSize)
        assertTrue(changes.values().contains(SettingsStore.KEY_SETTINGS_BUFFER_SIZE))

        // The bar ends at 360 s, the most the player's buffer takes.
        seekBar.progress = 1000
        // SeekBar clamps the progress to its max, so 1000 stands for dragging to the end.
        listener.onProgressChanged(seekBar, seekBar.progress, true)
        assertEquals(360, store.bufferSize)
    }

    @Test
    fun hdIsStoredAfterReturningFromTheBackStack() {
        val (activity, settings) = openSettings()
        // Replacing the content with a blank fragment on the back stack destroys
        // SettingsFragment's view but keeps the fragment; popping the back stack recreates the
        // view, and the switch must still write afterwards.
        activity.supportFragmentManager.beginTransaction().replace(R.id.content, androidx.fragment.app.Fragment()).addToBackStack(null).commit()
        ScreenHost.idle()
        activity.supportFragmentManager.popBackStack()
        ScreenHost.idle()
        settings.findPreference<SwitchPreferenceCompat>("play_hd")!!.performClick()
        assertTrue(KoinContextHandler.get().get<SettingsStore>().prefs.getBoolean(SettingsStore.KEY_SETTINGS_PLAY_HD, false))
    }

    @Test
    fun toolbarBackReturnsToTheScreenBefore() {
        val (activity, settings) = openSettings()
        val toolbar = settings.requireView().findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        ScreenHost.idle()
        val shown = activity.supportFragmentManager.fragments
        assertTrue(shown.none { it is SettingsFragment })
        // The chart screen that was open before settings must be back and resumed, not merely
        // attached.
        assertTrue(shown.single { it is ChartFragment }.isResumed)
    }
}
