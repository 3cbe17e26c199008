package app.extensions

import java.util.Locale

/**
 * A view or like count as shown on the grids: exact below a thousand, then shortened, e.g. 1.2K
 * or 3.4M.
 */
fun Int.formatCount(): String = when {
    this >= 1_000_000 -> String.format(Locale.US, "%.1fM", this / 1_000_000f)
    this >= 1_000 -> String.format(Locale.US, "%.1fK", this / 1_000f)
    else -> toString()
}
