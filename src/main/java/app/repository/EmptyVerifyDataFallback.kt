/*
 * Turns any error into a default VerifyData, which VideosRepository passes to onErrorReturn.
 */
package app.repository

import com.brasania.kissfm.models.VerifyData
import io.reactivex.functions.Function

internal object EmptyVerifyDataFallback : Function<Throwable, VerifyData> {
    override fun apply(it: Throwable) = VerifyData()
}
