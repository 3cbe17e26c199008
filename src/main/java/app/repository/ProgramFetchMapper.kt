package app.repository

import com.brasania.kissfm.models.RalvoNexSong
import com.brasania.kissfm.models.Song
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class ProgramFetchMapper(val songsRepository: SongRepository, val timer: Observable<List<RalvoNexSong>>) :
    Function<Any, Observable<out List<Song>>> {
    /**
     * The input t is ignored. Each call makes a fresh songs request, and errors become empty
     * lists.
     */
    override fun apply(t: Any): Observable<out List<Song>> {
        return songsRepository.apiService.kissService.fetchRalvoNexSongs()
            .subscribeOn(Schedulers.io())
            .retry(2L)
            .onErrorResumeNext(timer)
            .onErrorReturn(GenericErrorToUnit)
    }

}
