/*
 * Turns the song repository and the player controller into LiveData for a Kiss One screen. The
 * init block connects the subjects once. Programs go to programLive. Each non-empty playlist is
 * split into its head for songLive and the rest for songsLive. Kiss One playback state goes to
 * stateLive. A playback song that is not at the playlist head is written back into songsSubject
 * and goes through the same playlist flow again. startUpdates starts polling on the repository's
 * disposables and stopUpdates ends it. onCleared calls stopUpdates and then disposes the init
 * subscriptions.
 */
package app.kissone

import app.repository.NewSongFilter
import app.repository.PlayerController
import app.repository.ProgramChangeFilter
import app.repository.ProgramFetchMapper
import app.repository.ProgramSelectConsumer
import app.repository.SongListMapper
import app.repository.SongRepository
import app.repository.SongsFetchMapper
import app.repository.SongsUpdater
import com.brasania.kissfm.models.KissOneProgram
import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.PlayerState
import com.brasania.kissfm.models.Song
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.withLatestFrom
import java.util.concurrent.TimeUnit

class KissOneViewModel(private val kissOneRepository: SongRepository, private val playbackRepository: PlayerController) : ViewModel() {

    val disposables = CompositeDisposable()
    val programLive = MutableLiveData<KissOneProgram>()
    val songLive = MutableLiveData<Song>()
    val songsLive = MutableLiveData<List<Song>>()
    val stateLive = MutableLiveData<PlayerState>()

    init {
        val programSubscriber = kissOneRepository.programSubject.subscribe { programLive.postValue(it) }
        disposables.add(programSubscriber)

        // Only playbacks on a Kiss One station get through, so every stream built below from
        // playbackStream ignores other stations.
        val playbackStream = playbackRepository.playbackSubject.filter(KissOneStationFilter)
        // Empty playlists are dropped here. This is what lets FirstSongMapper call first() and
        // NonDefaultSongsMapper call subList(1, size) without failing.
        val songs = kissOneRepository.songsSubject.filter(NonEmptyListFilter)

        // Newest song of the playlist, published once it differs from the current one
        val newSongs = songs.map(FirstSongMapper).filter { !it.partialEqual(songLive.value) }
                .doOnNext(SongConsumer(1, this))

        // Each new song is paired with a playback and passed to playbackRepository.publishSong only
        // while that playback isPlaying on a Kiss One station.
        val playingSongs = newSongs.withLatestFrom(playbackStream).filter(PlaybackFilter.playingFilter).filter(PlaybackFilter.kissOneFilter)
                .map(PairFirstSongMapper)
                .doOnNext(SongConsumer(2, this))

        // The merge keeps both chains under one subscription. songsLive gets the playlist without
        // its head, which songLive already shows, and without default songs: [A, B, C] with C
        // default gives [B].
        disposables.add(Observable.merge(playingSongs, songs.map(NonDefaultSongsMapper)
                .doOnNext { songsLive.postValue(it) }).subscribe())

        // State is posted only when it differs from stateLive's current value, so repeated
        // playbacks in the same state cause no update.
        val stateSubscriber = playbackStream.map(StateMapper).filter { it != stateLive.value }
                .subscribe { stateLive.postValue(it) }
        disposables.add(stateSubscriber)

        // Song of the playback that is not yet at the top of the playlist
        // Pairs with an empty playlist are dropped before changedFilter calls first(); a song
        // already at the head is dropped too.
        val songSubscriber = playbackStream.map(SongMapper).withLatestFrom(kissOneRepository.songsSubject)
                .filter(SongChangeFilter.nonEmptyFilter).filter(SongChangeFilter.changedFilter)
                .map(PairSongMapper)
                .subscribe(SongConsumer(0, this))
        disposables.add(songSubscriber)
    }

    override fun onCleared() {
        stopUpdates()
        disposables.dispose()
    }

    /**
     * Chooses its work by mode. 0 writes a playback's song into the repository playlist, 1 posts
     * the new playlist head to songLive, and 2 hands a playing song to the player controller.
     */
    private class SongConsumer(private val mode: Int, private val viewModel: KissOneViewModel) : Consumer<Any> {
        override fun accept(value: Any) {
            when (mode) {
                0 -> {
                    val song = value as Song
                    val repository = viewModel.kissOneRepository
                    // The lock keeps concurrent mode-0 calls from interleaving between reading and
                    // writing the list. value!! relies on songsSubject having emitted, which
                    // withLatestFrom already requires on this path.
                    synchronized(repository) {
                        if (!song.isEmpty()) {
                            val newData = ArrayList(repository.songsSubject.value!!)
                            // Checks again with partialEqual under the lock, because changedFilter
                            // compared with != and the list may have changed since the pair was
                            // built.
                            if (newData.isNotEmpty() && song.partialEqual(newData.first())) {
                                // The song already heads the playlist.
                            } else {
                                // Prepend the song and keep at most three entries
                                newData.add(0, song)
                                // Example: [A, B, C] plus playback song D becomes [D, A, B, C] and
                                // then [D, A, B].
                                if (newData.size > 3) {
                                    newData.removeAt(newData.lastIndex)
                                }
                                repository.songsSubject.onNext(newData)
                                // The new list goes back into the init playlist flow, so D becomes
                                // songLive. The unitSubject value asks the startUpdates poll for
                                // an early refresh, which throttleFirst drops if it comes within 5
                                // s of the last accepted tick.
                                repository.unitSubject.onNext(Unit)
                            }
                        }
                    }
                }
                1 -> viewModel.songLive.postValue(value as Song)
                2 -> viewModel.playbackRepository.publishSong(value as Song)
                else -> throw NullPointerException()
            }
        }
    }

    private object FirstSongMapper : Function<Any, Song> {
        override fun apply(list: Any): Song = (list as List<Song>).first()
    }

    private object KissOneStationFilter : Predicate<Any> {
        override fun test(playback: Any) = (playback as Playback).station.isKissOne()
    }

    private object SongMapper : Function<Any, Song> {
        override fun apply(playback: Any): Song = (playback as Playback).song
    }

    private object StateMapper : Function<Any, PlayerState> {
        override fun apply(playback: Any): PlayerState = (playback as Playback).state
    }

    private object PairSongMapper : Function<Any, Song> {
        override fun apply(songs: Any) = (songs as Pair<*,*>).first as Song
    }

    private object PairFirstSongMapper : Function<Any, Song> {
        override fun apply(songs: Any) = (songs as Pair<*,*>).first as Song
    }

    private object NonDefaultSongsMapper : Function<Any, List<Song>> {
        override fun apply(list: Any) = (list as List<Song>).run { subList(1, size) }.filter { !it.isDefault() }
    }

    private object NonEmptyListFilter : Predicate<Any> {
        override fun test(value: Any) = (value as List<*>).isNotEmpty()
    }

    /**
     * Tests the Playback half of a (Song, Playback) pair built by withLatestFrom. Mode 0 checks
     * isPlaying and mode 1 checks the station.
     */
    private class PlaybackFilter(private val mode: Int) : Predicate<Any> {
        override fun test(value: Any) = when (mode) {
            0 -> (value as Pair<*,*>).second.let{ (it as Playback).isPlaying() }
            1 -> (value as Pair<*,*>).second.let{ (it as Playback).station.isKissOne() }
            else -> throw NullPointerException()
        }

        companion object {
            val playingFilter = PlaybackFilter(0)
            val kissOneFilter = PlaybackFilter(1)
        }
    }

    /**
     * Tests a (Song, playlist) pair. Mode 0 needs a non-empty playlist. Mode 1 calls first(), so
     * it must run after mode 0.
     */
    private class SongChangeFilter(private val mode: Int): Predicate<Any> {
        override fun test(value: Any) = when (mode) {
            0 -> (value as Pair<*,*>).second.let{ (it as List<Song>).isNotEmpty() }
            1 -> (value as Pair<Song, List<Song>>).let{ it.first != it.second.first() }
            else -> throw NullPointerException()
        }

        companion object {
            val nonEmptyFilter = SongChangeFilter(0)
            val changedFilter = SongChangeFilter(1)
        }
    }

    /**
     * Inside with, disposables resolves to the repository's, so clearing it first makes a repeated
     * call replace the earlier polling instead of stacking a second copy.
     */
    fun startUpdates() {
        with(kissOneRepository) {
            disposables.clear()
            // Playlist refresh every 30 s from time 0 and on each unitSubject value; only results
            // passing NonEmptyListFilter and NewSongFilter reach SongsUpdater.
            disposables.add(Observable.merge(unitSubject, Observable.interval(0L, 30L, TimeUnit.SECONDS)).throttleFirst(5L, TimeUnit.SECONDS)
                    .switchMap(SongsFetchMapper(this, apiService.radioDevsService.fetchOnAirMetadata().map(SongListMapper))).filter(app.repository.NonEmptyListFilter).filter(NewSongFilter(this))
                    .doOnNext(SongsUpdater(this)).subscribe())

            // Polls the program every 40 s from time 0. switchMap drops a fetch still running when
            // the next tick comes, and only results accepted by ProgramChangeFilter reach
            // ProgramSelectConsumer.
            disposables.add(Observable.interval(0L, 40L, TimeUnit.SECONDS)
                    .switchMap(ProgramFetchMapper(this))
                    .filter(ProgramChangeFilter(this))
                    .doOnNext(ProgramSelectConsumer(this)).subscribe())
        }
    }

    fun stopUpdates() {
        kissOneRepository.disposables.clear()
    }

    // Play and stop go to the player service through the player's command bus.
    fun play(playback: Playback) = playbackRepository.playbackManager.requestPlayback(playback)

    fun stop() = playbackRepository.playbackManager.stop()

    private companion object
}
