package app.repository

import com.brasania.kissfm.models.Song

class ProgramFetchMapper(val songsRepository: SongRepository, val timer: s.a.f<Long>) :
    s.a.s.f<Any, s.a.f<List<Song>>> {
    /**
     * The input t is ignored. Each call makes a fresh songs request, and errors become empty
     * lists.
     */
    override fun a(t: Any): s.a.f<List<Song>> {
        return songsRepository.apiService.kissService.songs()
            .y(s.a.x.a.c)
            .t(2L)
            .r(timer)
            .s(GenericErrorToUnit)
    }

}
