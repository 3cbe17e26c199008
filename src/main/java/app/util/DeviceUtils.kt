package app.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import java.io.File

object DeviceUtils {

    // Puts the text on the system clipboard as plain text.
    fun copyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    }

    // The file of the named database in the app's databases folder.
    fun getDatabaseFile(context: Context, name: String): File = context.getDatabasePath(name)

    // Height of the system status bar, or 0 when the system defines none.
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
