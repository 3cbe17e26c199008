package app.update

import com.google.android.play.core.tasks.OnFailureListener
import com.google.firebase.crashlytics.FirebaseCrashlytics

object UpdateErrorListener : OnFailureListener {

    /**
     * The failure is only passed to Crashlytics. There is no retry, and nothing reaches the UI.
     */
    override fun onFailure(e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}
