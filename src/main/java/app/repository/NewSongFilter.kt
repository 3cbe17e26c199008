/*
 * Passes a song list only if it holds a song that is not in songsSubject's current list; with old
 * [A,B], the list [B,C] passes and [B,A] does not.
 */
package app.repository

import com.brasania.kissfm.models.Song
import io.reactivex.functions.Predicate

class NewSongFilter(val songsRepository: SongRepository) : Predicate<List<Song>> by Predicate<List<Song>>(
    { songs ->
        val oldSongs = songsRepository.songsSubject.value!!
        songs.minus(oldSongs).isNotEmpty()
    })
