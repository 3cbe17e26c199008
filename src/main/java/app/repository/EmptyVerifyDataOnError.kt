/*
 * Turns any error into a fresh default VerifyData instead of propagating it.
 */
package app.repository

import com.brasania.kissfm.models.VerifyData
import io.reactivex.functions.Function

object EmptyVerifyDataOnError: Function<Throwable, VerifyData> {
    override fun apply(t: Throwable) = VerifyData()
}
