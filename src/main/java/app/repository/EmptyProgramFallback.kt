package app.repository

import com.brasania.kissfm.models.RalvoNexProgram
import io.reactivex.functions.Function

/**
 * Replaces any upstream error with a default program so the stream keeps going.
 */
internal object EmptyProgramFallback : Function<Throwable, RalvoNexProgram> {
    override fun apply(it: Throwable) = RalvoNexProgram()
}
