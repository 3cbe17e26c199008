package app.dao

import java.util.Locale

class SearchQuery {
    enum class SearchScope {
        ALL,
        DOWNLOADED,
        LIKED
    }

    var query = ""
    var scope = SearchScope.ALL

    // Builds a SQL LIKE pattern matching the lowercased query anywhere in the text
    fun toLikePattern(): String {
        // Locale.US keeps lowercasing the same on every device locale. For example, "Rock" becomes
        // "%rock%".
        return StringBuilder().append('%').append(query.lowercase(Locale.US)).append('%').toString()
    }

    companion object
}
