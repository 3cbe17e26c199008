package app.repository

import app.AppContainer
import com.brasania.kissfm.models.RalvoNexProgram
import io.reactivex.functions.Predicate

internal class ProgramChangeFilter(private val dependencies: AppContainer)
    : Predicate<RalvoNexProgram> {

    /**
     * Passes only a non-default program whose name differs from the stored current program's name.
     */
    override fun test(it: RalvoNexProgram): Boolean {
        val name = it.name
        return name != dependencies.appDatabase.currentProgram()?.name && !it.isDefault
    }
}
