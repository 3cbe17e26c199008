/*
 * Turns any error into a default-constructed program, for use as an Rx error fallback.
 */
package app.repository

import com.brasania.kissfm.models.KissOneProgram
import io.reactivex.functions.Function

internal object EmptyProgramFallback : Function<Throwable, KissOneProgram> {
    override fun apply(it: Throwable) = KissOneProgram()
}
