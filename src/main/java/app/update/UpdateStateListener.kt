/*
 * Decides what to do with the result of a Play Store update check, and hands the outcome to the UI
 * through UpdateViewModel. Flexible updates are offered at most once per
 * UPDATE_SUGGESTION_INTERVAL_MILLIS, measured from a timestamp stored in the settings prefs under
 * a key that includes the installed versionCode. Downloads already running get the view model's
 * install listener attached again. A newer version that looks downloaded raises restartRequired.
 */
package app.update

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import com.google.firebase.crashlytics.FirebaseCrashlytics

class UpdateStateListener(private val viewModel: UpdateViewModel) : OnSuccessListener<AppUpdateInfo> {

    /**
     * Branches are checked in order: an available update first, then a download in progress, then
     * cancelled, failed or not newer (ignored). Anything left, with a newer availableVersionCode,
     * is treated as downloaded but not installed.
     */
    override fun onSuccess(result: AppUpdateInfo?) {
        // The result is asserted non-null, so a null result throws here.
        if (result!!.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                val now = System.currentTimeMillis()
                // A missing key yields 0, so the first check for a version always passes. For
                // example, with suggestedAt one day ago, 86,400,000 ms is not above 172,800,000
                // ms, so nothing is posted.
                val suggestedAt = viewModel.settingsRepository.prefs
                        .getLong("KEY_APP_UPDATE_SUGGESTED_AT_" + viewModel.versionCode, 0L)
                val notSuggestedWithinInterval = (now - suggestedAt) > UpdateViewModel.UPDATE_SUGGESTION_INTERVAL_MILLIS

                if (notSuggestedWithinInterval) {
                    viewModel.appUpdateManager.run {
                        // Unregistering first keeps repeated checks from attaching the same
                        // listener more than once.
                        unregisterListener(viewModel.installStateListener)
                        registerListener(viewModel.installStateListener)
                    }
                    viewModel.updateInfo.postValue(result)
                }
            } else {
                // Nothing is shown to the user in this case.
                FirebaseCrashlytics.getInstance().recordException(IllegalStateException("Play store update available but now allowed"))
            }
        } else if (result.installStatus() == InstallStatus.DOWNLOADING || result.installStatus() == InstallStatus.PENDING) {
            // A download in progress needs only the listener, so that its DOWNLOADED status still
            // raises restartRequired.
            viewModel.appUpdateManager.run {
                unregisterListener(viewModel.installStateListener)
                registerListener(viewModel.installStateListener)
            }
        } else if (result.installStatus() == InstallStatus.CANCELED || result.installStatus() == InstallStatus.FAILED || result.availableVersionCode() <= viewModel.versionCode) {
            // No update available at Play Store
        } else {
            // Update looks downloaded but not installed
            viewModel.restartRequired.postValue(true)
        }
    }
}
