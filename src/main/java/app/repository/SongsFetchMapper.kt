/*
 * Maps any incoming item to a fresh fetch of the KissOne songs on the io scheduler, so it can be
 * used as the mapper of a flatMap or switchMap.
 */
package app.repository

import com.brasania.kissfm.models.KissOneSong
import com.brasania.kissfm.models.Song
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class SongsFetchMapper(val songsRepository: SongRepository, val fallback: Observable<List<KissOneSong>>) :
    Function<Any, Observable<out List<Song>>> {
    override fun apply(t: Any): Observable<out List<Song>> {
        // The argument t is ignored. retry(2L) allows up to three attempts. After that the
        // fallback observable takes over, and an error from fallback as well is turned into a
        // value by EmptySongsFallback.
        return songsRepository.apiService.kissService.fetchKissOneSongs()
            .subscribeOn(Schedulers.io())
            .retry(2L)
            .onErrorResumeNext(fallback)
            .onErrorReturn(EmptySongsFallback)
    }

}
