/*
 * Holds the shared song and program state that SongsUpdater, NewSongFilter and ProgramFetchMapper
 * read and write.
 */
package app.repository

import app.network.ApiClient
import com.brasania.kissfm.models.KissOneProgram
import com.brasania.kissfm.models.Song
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class SongRepository(
    val apiService: ApiClient,
) {
    val disposables = CompositeDisposable()
    /**
     * Starts as an empty list, so NewSongFilter's value!! already has a value before the first
     * update arrives.
     */
    val songsSubject: BehaviorSubject<List<Song>> = BehaviorSubject.createDefault<List<Song>>(emptyList())
    val programSubject = BehaviorSubject.create<KissOneProgram>()
    val unitSubject = PublishSubject.create<Unit>()
}
