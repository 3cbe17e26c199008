/*
 * Holds the update manager, the install-status listener and the one-shot events the UI observes
 * for app updates. UpdateStateListener reads versionCode, settingsRepository, appUpdateManager and
 * installStateListener from here.
 */
package app.update

import android.content.Context
import androidx.lifecycle.ViewModel
import app.repository.SettingsStore
import app.util.SingleLiveEvent
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import java.util.concurrent.TimeUnit

class UpdateViewModel(private val appContext: Context, val settingsRepository: SettingsStore,
                      val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(appContext)) : ViewModel() {

    val restartRequired = SingleLiveEvent<Boolean>()
    val updateInfo = SingleLiveEvent<AppUpdateInfo>()
    val restartEvent = SingleLiveEvent<Unit>()

    /**
     * Ignores every status except DOWNLOADED. It then detaches itself and asks for a restart.
     */
    val installStateListener = InstallStateUpdatedListener {
        if (it.installStatus() == InstallStatus.DOWNLOADED) {
            unregisterInstallListener()
            restartRequired.postValue(true)
        }
    }

    /**
     * Installed version, compared with availableVersionCode and used in the per-version prefs key.
     */
    val versionCode = appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionCode

    fun unregisterInstallListener() {
        appUpdateManager.unregisterListener(installStateListener)
    }

    /**
     * Detaches the listener so the manager stops calling into a cleared view model.
     */
    override fun onCleared() {
        unregisterInstallListener()
    }

    companion object {
        /**
         * Two days, which is 172,800,000 ms.
         */
        val UPDATE_SUGGESTION_INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(2)
    }

}
