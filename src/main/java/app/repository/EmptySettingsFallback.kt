/*
 * Turns any error into a default-constructed Settings object for Rx error handling.
 */
package app.repository

import com.brasania.kissfm.models.Settings
import io.reactivex.functions.Function

internal object EmptySettingsFallback : Function<Throwable, Settings> {
    override fun apply(it: Throwable) = Settings()
}
