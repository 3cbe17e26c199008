package app.repository

import com.brasania.kissfm.models.Song

class SongsUpdater(val songsRepository: SongRepository) :
    s.a.s.e_2<List<Song>> by s.a.s.e_2<List<Song>>({
        /**
         * Publishes the full received list, not just the songs that are new.
         */
        songsRepository.songsSubject.g(it)
    })
