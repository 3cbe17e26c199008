/*
 * Passes a program only when it is not the default and its name differs from the repository
 * subject's current program; an empty subject compares against null.
 */
package app.repository

import com.brasania.kissfm.models.KissOneProgram
import io.reactivex.functions.Predicate

internal class ProgramChangeFilter(private val songsRepository: SongRepository)
    : Predicate<KissOneProgram> {

    override fun test(it: KissOneProgram): Boolean {
        val name = it.name
        return name != songsRepository.programSubject.value?.name && !it.isDefault()
    }
}
