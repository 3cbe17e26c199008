/*
 * Sends app analytics to Firebase. Screen views become the standard SCREEN_VIEW event carrying the
 * screen name, and any other event is forwarded under its own name with its parameters.
 */
package app.analytics

import android.os.Bundle
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class FirebaseAnalyticsTracker : Analytics {




    val analytics: FirebaseAnalytics = Firebase.analytics


    override fun logScreen(name: String) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, name)
        }

        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)

    }


    override fun logEvent(name: String, params: Map<String, Any>?) {
        // A null map sends the event with no bundle. Otherwise each map entry becomes one bundle
        // key, so every value must be a type bundleOf accepts.
        val bundle = params?.let { bundleOf(*it.toList().toTypedArray()) }

        analytics.logEvent(name, bundle)
    }

    private companion object
}
