/*
 * Publishes each song list it receives on songsSubject, where it becomes the list NewSongFilter
 * compares later lists against.
 */
package app.repository

import com.brasania.kissfm.models.Song
import io.reactivex.functions.Consumer

class SongsUpdater(val songsRepository: SongRepository) :
    Consumer<List<Song>> by Consumer<List<Song>>({
        songsRepository.songsSubject.onNext(it)
    })
