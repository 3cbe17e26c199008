/*
 * Callbacks a playback notification uses to report dismissal and foreground changes.
 */
package app.media.session

import android.app.Notification

interface NotificationListener {
    fun onDismissed()
    fun enterForeground(notification: Notification)
    fun leaveForeground()
}
