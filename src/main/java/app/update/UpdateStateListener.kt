package app.update

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import e.g.d.k.d

class UpdateStateListener(private val viewModel: UpdateViewModel) : OnSuccessListener<AppUpdateInfo> {

    /**
     * A null result throws NullPointerException at the !!.
     */
    override fun onSuccess(result: AppUpdateInfo?) {
        if (result!!.o() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                val now = System.currentTimeMillis()
                // A missing key reads as 0. Then now - 0 far exceeds the interval, so the first
                // check for a version always offers the update.
                val suggestedAt = viewModel.settingsRepository.preferences
                        .getLong("KEY_APP_UPDATE_SUGGESTED_AT_" + viewModel.versionCode, 0L)
                // The test is strictly greater, so a check exactly 2 days after the last
                // suggestion still waits.
                val notSuggestedWithinInterval = (now - suggestedAt) > UpdateViewModel.UPDATE_SUGGESTION_INTERVAL_MILLIS

                if (notSuggestedWithinInterval) {
                    // Both calls get the ViewModel's single listener instance, the same one the
                    // in-progress branch below uses.
                    viewModel.appUpdateManager.run {
                        e(viewModel.installStateListener)
                        c(viewModel.installStateListener)
                    }
                    viewModel.updateInfo.j(result)
                }
            } else {
                // Only flexible updates are offered. If this type is not allowed, the update is
                // reported here and not shown to the user.
                d.a().b(IllegalStateException("Play store update available but now allowed"))
            }
        } else if (result.l() == InstallStatus.DOWNLOADED || result.l() == InstallStatus.DOWNLOADING || result.l() == InstallStatus.PENDING) {
            viewModel.appUpdateManager.run {
                e(viewModel.installStateListener)
                c(viewModel.installStateListener)
            }
        } else if (result.l() == InstallStatus.CANCELED || result.l() == InstallStatus.FAILED || result.c() <= viewModel.versionCode) {
            // No update available at Play Store
        } else {
            // Update looks downloaded but not installed
            viewModel.restartRequired.j(true)
        }
    }
}
