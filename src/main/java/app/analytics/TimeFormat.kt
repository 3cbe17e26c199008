package app.analytics

import java.util.Locale

/**
 * Formats a position in milliseconds as "mm:ss"; 754000 gives "12:34".
 */
fun formatTime(ms: Long): String {
    val seconds = ms / 1000
    return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
}
