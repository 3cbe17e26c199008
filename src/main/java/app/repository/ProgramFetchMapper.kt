/*
 * Turns each incoming Long into one program request; the value itself is ignored.
 */
package app.repository

import com.brasania.kissfm.models.KissOneProgram
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

internal class ProgramFetchMapper(private val songsRepository: SongRepository)
    : Function<Long, Observable<KissOneProgram>> {

    /**
     * Runs on the io scheduler with three attempts; a final error is replaced by
     * EmptyProgramFallback, so callers receive that value instead of the error.
     */
    override fun apply(it: Long): Observable<KissOneProgram> {
        return songsRepository.apiService.radioDevsService
                .fetchProgram()
                .subscribeOn(Schedulers.io())
                .retry(2)
                .onErrorReturn(EmptyProgramFallback)
    }
}
