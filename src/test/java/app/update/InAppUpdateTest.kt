/*
 * Checks MainActivity's in-app update flow against the Play Core library's FakeAppUpdateManager,
 * which Koin hands to UpdateViewModel. Each test drives the manager's accept, download and reject
 * steps, then idles the main looper so the activity can react. A downloaded update must bring a
 * "Restart" action whose click starts the install, whether the download finished in this start or
 * an earlier one. A rejection must be recorded in the preferences, and a second start must neither
 * ask again nor offer a restart.
 */
package app.update

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.repository.SettingsStore
import com.brasania.kissfm.MainActivity
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class InAppUpdateTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * One manager per test instance; it keeps its state across activity starts within a test,
     * which the two-start tests rely on.
     */
    private val store = FakeAppUpdateManager(app)

    @Before
    fun useFakeStore() {
        // The update view model MainActivity gets talks to the library's fake store.
        loadKoinModules(module(override = true) {
            // override = true replaces the app's UpdateViewModel definition for every activity
            // started afterwards.
            viewModel { UpdateViewModel(androidContext(), get(), store) }
        })
        // The app's version is 1; the store offers 2.
        store.setUpdateAvailable(2)
    }

    /**
     * setup runs create, start, post-create, resume and visible; the idle that follows runs the
     * callbacks posted during those steps.
     */
    private fun start(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun findText(v: View, text: String): TextView? = when {
        v is TextView && v.text.toString() == text -> v
        // Depth-first search of the view tree, returning the first TextView whose text equals the
        // given string exactly.
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findText(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /**
     * Searches from the window's decor view, so views added outside the content frame are found
     * too.
     */
    private fun restartAction(activity: MainActivity) = findText(activity.window.decorView, "Restart")

    private fun downloadInFirstStart() {
        val first = start()
        assertTrue(store.isConfirmationDialogVisible)
        store.userAcceptsUpdate()
        store.downloadStarts()
        store.downloadCompletes()
        idle()
        assertNotNull(restartAction(first.get()))
        // Destroying the first activity leaves the manager holding a downloaded update, which the
        // next start must pick up.
        first.pause().stop().destroy()
    }

    @Test
    fun downloadedUpdateOffersRestartWhichCompletesIt() {
        val activity = start().get()
        assertTrue(store.isConfirmationDialogVisible)

        store.userAcceptsUpdate()
        store.downloadStarts()
        store.downloadCompletes()
        idle()
        restartAction(activity)!!.performClick()
        idle()

        // The manager reports the install screen once the app asks it to complete the update.
        assertTrue(store.isInstallSplashScreenVisible)
    }

    @Test
    fun updateAlreadyDownloadedAtStartOffersRestart() {
        downloadInFirstStart()

        val activity = start().get()

        restartAction(activity)!!.performClick()
        idle()
        assertTrue(store.isInstallSplashScreenVisible)
    }

    @Test
    fun rejectedUpdateIsNotSuggestedAgainWithinTwoDays() {
        val first = start()
        assertTrue(store.isConfirmationDialogVisible)
        store.userRejectsUpdate()
        first.pause().stop().destroy()

        val second = start()

        assertFalse(store.isConfirmationDialogVisible)
        // No restart is offered either, since nothing was downloaded.
        assertNull(restartAction(second.get()))
        // The suggestion time is kept in SettingsStore's preferences file; any stored value above
        // 0 passes.
        assertTrue(app.getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE)
            .getLong("KEY_APP_UPDATE_SUGGESTED_AT_1", 0L) > 0L)
    }
}
