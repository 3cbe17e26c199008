package app.analytics

/**
 * What the screens report: screen views and named events with optional parameters.
 * Implemented by FirebaseAnalyticsTracker.
 */
interface Analytics {
    fun logScreen(name: String)

    fun logEvent(name: String, params: Map<String, Any>? = null)
}
