package app.repository

import com.brasania.kissfm.models.RalvoNexProgram
import io.reactivex.functions.Predicate

internal class ProgramChangeFilter(private val dependencies: SongRepository)
    : Predicate<RalvoNexProgram> {

    /**
     * Passes only a non-default program whose name differs from the stored current program's name.
     */
    override fun test(it: RalvoNexProgram): Boolean {
        val name = it.name
        return name != dependencies.programSubject.value?.name && !it.isDefault()
    }
}
