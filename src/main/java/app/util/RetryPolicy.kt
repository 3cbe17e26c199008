package app.util

import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy

/**
 * Load error policy for every stream the player opens: a failed network load is retried up to
 * RETRY_COUNT times, a second more apart each time (at most five), before the player reports
 * the error. Errors that a retry can't mend (a malformed stream, a missing file) fail at once.
 */
class RetryPolicy : DefaultLoadErrorHandlingPolicy(RETRY_COUNT) {

    companion object {
        private const val RETRY_COUNT = 5
    }
}
