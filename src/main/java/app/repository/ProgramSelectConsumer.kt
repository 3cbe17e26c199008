package app.repository

import com.brasania.kissfm.models.RalvoNexProgram
import io.reactivex.functions.Consumer

internal class ProgramSelectConsumer(private val dependencies: SongRepository)
    : Consumer<RalvoNexProgram> {

    /**
     * Stores each program that reaches this consumer, with no filtering of its own.
     */
    override fun accept(it: RalvoNexProgram) {
        dependencies.programSubject.onNext(it)
    }
}
