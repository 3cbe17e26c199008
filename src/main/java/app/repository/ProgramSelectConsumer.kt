/*
 * Publishes each received program to the repository's program subject, making it the current
 * program that ProgramChangeFilter compares against.
 */
package app.repository

import com.brasania.kissfm.models.KissOneProgram
import io.reactivex.functions.Consumer

internal class ProgramSelectConsumer(private val songsRepository: SongRepository)
    : Consumer<KissOneProgram> {

    override fun accept(it: KissOneProgram) {
        songsRepository.programSubject.onNext(it)
    }
}
