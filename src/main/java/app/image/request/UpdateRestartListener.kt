/*
 * Logs a restart click to analytics, then triggers restartEvent on the activity's app update view
 * model.
 */
package app.image.request

import android.view.View
import com.brasania.kissfm.MainActivity

class UpdateRestartListener(private val activity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.analytics.logEvent("kiss_app_update_snackbar_restart_clicked")
        activity.appUpdateViewModel.restartEvent.call()
    }
}
