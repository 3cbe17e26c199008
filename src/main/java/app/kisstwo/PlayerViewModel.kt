/*
 * Turns the station repository's song lists and the player controller's playback updates into
 * LiveData for the player screen, and sends changes back the other way. All wiring happens in
 * init. The song stream is shared and split into reset, latest-song and later-songs branches that
 * run under one merged subscription. Separate subscriptions follow the station type, player state,
 * playback song and playlist position. playStation sends a new Playback to the player, whose
 * updates come back through the same streams, and onCleared disposes every subscription.
 */
package app.kisstwo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.PlayerController
import app.repository.StationRepository
import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.PlayerState
import com.brasania.kissfm.models.Song
import com.brasania.kissfm.models.Station
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.Observables

class PlayerViewModel(
        val kissTwoRepository: StationRepository,
        val playbackRepository: PlayerController) : ViewModel() {

    /**
     * These are set with postValue from stream callbacks, so the value reaches the main thread
     * later, and a filter that reads .value can still see the previous one.
     */
    internal val songLive = MutableLiveData<Song>()
    internal val songsLive = MutableLiveData<List<Song>>()
    internal val stationPositionLive = MutableLiveData<Int>()
    internal val playerStateLive = MutableLiveData<PlayerState>()

    private val disposables = CompositeDisposable()

    init {
        // share() lets resetStream, latestSongs and previousSongs use one upstream subscription
        // instead of subscribing to stationSongs once each.
        val stationsSongsStream: Observable<List<Song>> = kissTwoRepository.stationSongs.share()

        // the station has no songs: clear the current song and the song list
        val resetStream: Observable<List<Song>> = stationsSongsStream
                .filter(ListPredicate.IS_EMPTY)
                .filter { !(songLive.value?.isEmpty() ?: false) }
                .doOnNext(ResetConsumer(ResetConsumer.RESET_SONG, this))
                .doOnNext(ResetConsumer(ResetConsumer.RESET_SONGS, this))

        val songs: Observable<List<Song>> = stationsSongsStream.filter(ListPredicate.NOT_EMPTY)

        // Only playbacks whose station reports isKissTwo() pass, so every branch built on this
        // stream ignores updates for other stations.
        val playbackStream: Observable<Playback> = playbackRepository.playbackSubject
                .filter(KissTwoPredicate)

        // The first song of each list is taken as the current one. It is dropped when partialEqual
        // to the song already in songLive, so songLive is only posted when the song changes.
        val latestSongs = songs
                .map(LatestSongMapper)
                .filter { !it.partialEqual(songLive.value) }
                .doOnNext(SongConsumer(SongConsumer.SET_SONG, this))

        // a new song is published only while a KISS TWO station is playing
        val playbackSongs = Observables.combineLatest(latestSongs, playbackStream)
                .filter(PlaybackPredicate.IS_PLAYING)
                .filter(PlaybackPredicate.IS_KISS_TWO)
                .map(PairFirstSongMapper)
                .doOnNext(SongConsumer(SongConsumer.PUBLISH_SONG, this))

        // Only lists of two or more songs update songsLive. A one-song list leaves the previous
        // list in place, and an empty list clears it through resetStream.
        val previousSongs = songs
                .filter(ListPredicate.HAS_MULTIPLE)
                .map(DefaultSongFilter)
                .doOnNext { songsLive.postValue(it) }

        // The three branches do their work in doOnNext, so subscribe() needs no consumer. Because
        // playbackSongs uses combineLatest, each new playback update while playing publishes the
        // last latest song again, even when that song is unchanged.
        disposables.add(Observable.merge(playbackSongs, previousSongs, resetStream).subscribe())

        // distinctUntilChanged posts a position only when the type changes. A type that is not in
        // stations posts -1.
        disposables.add(kissTwoRepository.stationTypeSubject.distinctUntilChanged()
                .subscribe { type ->
                    stationPositionLive.postValue(StationRepository.stations.indexOfFirst { it.type == type })
                })

        // Posts the player state only when it differs from the value currently held.
        disposables.add(playbackStream
                .map(PlaybackStateMapper)
                .filter { it != playerStateLive.value }
                .subscribe { playerStateLive.postValue(it) })

        // a song of the playback that differs from the latest known one goes to the station's songs
        disposables.add(Observables.combineLatest(playbackStream.map(PlaybackSongMapper), kissTwoRepository.stationSongs)
                .filter(SongChangedPredicate)
                .map(FirstSongMapper)
                .subscribe(SongConsumer(SongConsumer.SELECT_SONG, this)))

        // Only a valid index into StationRepository.stations selects a station (playStation leaves
        // -1 for a type that is not in it). Equal positions are skipped so the repository is not
        // asked to reselect the shown station.
        disposables.add(playbackStream
                .map(PlaylistPositionMapper)
                .filter { it in StationRepository.stations.indices && it != stationPositionLive.value }
                .subscribe { kissTwoRepository.selectStation(StationRepository.stations[it].type) })
    }

    /**
     * Disposing ends every subscription made in init, so nothing more is posted or sent to the
     * repositories after the view model is cleared.
     */
    override fun onCleared() {
        disposables.dispose()
    }

    /**
     * Builds a Playback whose playlist is the whole station list and whose position is the chosen
     * station's index in it. For stations [X, Y, Z] and a station of Y's type, the position is 1;
     * a type not in the list leaves -1.
     */
    fun playStation(station: Station) {
        val playback = Playback()
        playback.station = station
        playback.playList = StationRepository.stations.map{it.toPlayerSource()}

        var playlistPosition: Int = -1
        for((i, s) in StationRepository.stations.withIndex()) {
            if (s.type == station.type) {
                playlistPosition = i
                break;
            }
        }
        playback.playlistPosition = playlistPosition

        // Reads .value directly, so a song that has been posted but not yet delivered is not
        // carried over.
        songLive.value?.let { playback.song = it }

        playbackRepository.playbackManager.requestPlayback(playback)
    }


    /**
     * The type fixed at construction decides which LiveData is cleared. The list passed in is
     * ignored, and any other type throws.
     */
    private class ResetConsumer(private val type: Int, parent: PlayerViewModel) : Consumer<List<Song>> {

        private val viewModel: PlayerViewModel = parent

        override fun accept(songs: List<Song>) {
            when (type) {
                RESET_SONG -> viewModel.songLive.postValue(Song())
                RESET_SONGS -> viewModel.songsLive.postValue(emptyList())
                else -> throw NullPointerException()
            }
        }

        companion object {
            val RESET_SONG = 0
            val RESET_SONGS = 1
        }
    }

    /**
     * Reads only the Playback in the second slot, so it fits combineLatest pairs whatever the
     * first element is. The private constructor leaves IS_PLAYING and IS_KISS_TWO as the only
     * instances.
     */
    private class PlaybackPredicate private constructor(private val type: Int) : Predicate<Pair<*, Playback>> {

        override fun test(pair: Pair<*, Playback>): Boolean {
            val playback = pair.second

            return when (type) {
                TYPE_IS_PLAYING -> playback.isPlaying()
                TYPE_IS_KISS_TWO -> playback.station.isKissTwo()
                else -> throw NullPointerException()
            }
        }

        companion object {
            private val TYPE_IS_PLAYING = 0
            private val TYPE_IS_KISS_TWO = 1

            val IS_PLAYING = PlaybackPredicate(TYPE_IS_PLAYING)
            val IS_KISS_TWO = PlaybackPredicate(TYPE_IS_KISS_TWO)
        }


    }

    /**
     * Picks one of three song actions by type: add the song to the station's songs, post it to
     * songLive, or publish it through the player controller. Other types throw.
     */
    private class SongConsumer(private val type: Int, parent: PlayerViewModel) : Consumer<Song> {

        private val viewModel: PlayerViewModel = parent

        @Throws(Exception::class)
        override fun accept(song: Song) {
            when (type) {
                SongConsumer.SELECT_SONG -> viewModel.kissTwoRepository.addSong(song)
                SongConsumer.SET_SONG -> viewModel.songLive.postValue(song)
                SongConsumer.PUBLISH_SONG -> viewModel.playbackRepository.publishSong(song)
                else -> throw NullPointerException()
            }
        }

        companion object {
            val SELECT_SONG = 0
            val SET_SONG = 1
            val PUBLISH_SONG = 2
        }
    }

    /**
     * The private constructor limits this to the three instances in the companion.
     */
    private class ListPredicate private constructor(private val type: Int) : Predicate<List<Song>> {

        override fun test(songs: List<Song>): Boolean {
            return when (type) {
                TYPE_IS_EMPTY -> songs.isEmpty()
                TYPE_HAS_MULTIPLE -> songs.size > 1
                TYPE_NOT_EMPTY -> songs.isNotEmpty()
                else -> throw NullPointerException()
            }
        }

        companion object {
            private val TYPE_IS_EMPTY = 0
            private val TYPE_HAS_MULTIPLE = 1
            private val TYPE_NOT_EMPTY = 2

            val IS_EMPTY = ListPredicate(TYPE_IS_EMPTY)
            val HAS_MULTIPLE = ListPredicate(TYPE_HAS_MULTIPLE)
            val NOT_EMPTY = ListPredicate(TYPE_NOT_EMPTY)
        }

    }

    internal object PlaybackSongMapper : Function<Playback, Song> {

        @Throws(Exception::class)
        override fun apply(playback: Playback): Song {
            return playback.song
        }
    }


    /**
     * first() throws on an empty list; this mapper is only applied after NOT_EMPTY.
     */
    private object LatestSongMapper : Function<List<Song>, Song> {

        @Throws(Exception::class)
        override fun apply(songs: List<Song>): Song {
            return songs.first()
        }
    }

    internal object PlaybackStateMapper : Function<Playback, PlayerState> {

        @Throws(Exception::class)
        override fun apply(playback: Playback): PlayerState {
            return playback.state
        }
    }

    /**
     * Takes the playback song out of a pair that passed SongChangedPredicate, dropping the
     * station's list.
     */
    internal object FirstSongMapper : Function<Pair<Song, List<Song>>, Song> {

        @Throws(Exception::class)
        override fun apply(pair: Pair<Song, List<Song>>): Song {
            return pair.first
        }
    }

    internal object KissTwoPredicate : Predicate<Playback> {

        @Throws(Exception::class)
        override fun test(playback: Playback): Boolean {
            return playback.station.isKissTwo()
        }
    }

    // the songs after the current one, without the default songs
    private object DefaultSongFilter : Function<List<Song>, List<Song>> {

        @Throws(Exception::class)
        override fun apply(songs: List<Song>): List<Song> {
            val laterSongs = ArrayList<Song>()
            // Starts just after DEFAULT_INDEX, so the current song is skipped. Input always has
            // two or more songs, so the range is never reversed. For [A, B, C] with B a default
            // song, the result is [C].
            for (s in songs.subList(DEFAULT_INDEX + 1, songs.size)) {
                if (!s.isDefault()) {
                    laterSongs.add(s)
                }
            }
            return laterSongs
        }
    }

    internal object PlaylistPositionMapper : Function<Playback, Int> {

        @Throws(Exception::class)
        override fun apply(playback: Playback): Int {
            return playback.playlistPosition
        }
    }

    private object SongChangedPredicate : Predicate<Pair<Song, List<Song>>> {

        /**
         * An empty station list always counts as a change. Otherwise the playback song is compared
         * with the list's first song: playback song C with [A, B] passes and C is added, while
         * with [C, B] it is dropped.
         */
        override fun test(pair: Pair<Song, List<Song>>): Boolean {
            if (pair.second.isEmpty()) return true

            val old = pair.second.first()
            val latest = pair.first

            return latest != old
        }
    }

    /**
     * Keeps the song from the combineLatest pair and drops the Playback.
     */
    private object PairFirstSongMapper : Function<Pair<Song, *>, Song> {

        @Throws(Exception::class)
        override fun apply(pair: Pair<Song, *>): Song {
            return pair.first
        }
    }

    fun currentStation(): Station {
        // Needs a position to have been posted and to be a valid index. Before the first post, !!
        // throws, and a posted -1 fails the list lookup.
        return StationRepository.stations[stationPositionLive.value!!]
    }

    companion object {
        /**
         * Index of the current song in a station's song list; DefaultSongFilter keeps only entries
         * after it.
         */
        const val DEFAULT_INDEX = 0
    }
}
