/*
 * Accepts Settings only when their stream list holds at least one entry.
 */
package app.repository

import com.brasania.kissfm.models.Settings
import io.reactivex.functions.Predicate

internal object StreamsNotEmptyFilter : Predicate<Settings> {
    override fun test(it: Settings): Boolean {
        return it.streams.isNotEmpty()
    }
}
