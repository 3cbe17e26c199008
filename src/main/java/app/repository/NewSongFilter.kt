package app.repository

import com.brasania.kissfm.models.Song

class NewSongFilter(val songsRepository: SongRepository) : s.a.s.g<List<Song>> by s.a.s.g<List<Song>>(
    { songs ->
        val oldSongs = songsRepository.songsSubject.F()!!
        /**
         * Passes when any incoming song is missing from the old list. Example: old [A,B], new
         * [B,C] passes; new [A] fails.
         */
        songs.minus(oldSongs).isNotEmpty()
    })
