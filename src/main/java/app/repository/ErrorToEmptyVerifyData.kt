/*
 * Turns any error from the photo verify call into a fresh VerifyData, so the stream keeps running.
 */
package app.repository

import com.brasania.kissfm.models.VerifyData
import io.reactivex.functions.Function

internal object ErrorToEmptyVerifyData: Function<Throwable, VerifyData> {
    override fun apply(t: Throwable): VerifyData {
        return VerifyData()
    }
}
