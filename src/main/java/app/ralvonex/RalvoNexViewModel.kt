package app.ralvonex

import app.repository.FetchResultFilter
import app.repository.NewSongFilter
import app.repository.PlayerController
import app.repository.ProgramChangeFilter
import app.repository.ProgramFetchMapper
import app.repository.ProgramFetchMapper2
import app.repository.ProgramSelectConsumer
import app.repository.SongListMapper
import app.repository.SongRepository
import app.repository.SongsUpdater
import app.util.extensions.insertFrom
import com.brasania.kissfm.models.RalvoNexProgram
import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.PlayerState
import com.brasania.kissfm.models.Song
import app.lifecycle.e0
import app.lifecycle.v_2
import java.util.concurrent.TimeUnit

class RalvoNexViewModel(private val ralvoNexRepository: SongRepository, private val playbackRepository: PlayerController) : e0() {

    val disposables = s.a.r.b()
    val programLive = v_2<RalvoNexProgram>()
    val songLive = v_2<Song>()
    val songsLive = v_2<List<Song>>()
    val stateLive = v_2<PlayerState>()

    /**
     * Only Kiss One playbacks and non-empty playlists reach the streams below.
     */
    init {
        val programSubscriber = s.a.t.d.g(s.a.s.e_2<RalvoNexProgram> { programLive.j(it) },
                s.a.t.b.a.e_4, s.a.t.b.a.c, s.a.t.b.a.d)
        ralvoNexRepository.programSubject.a(programSubscriber)
        disposables.b(programSubscriber)

        val playbackStream = s.a.t.e.c.g(playbackRepository.playbackSubject, RalvoNexStationFilter)
        // Dropping empty lists here keeps first() in FirstSongMapper and subList(1, size) in
        // NonDefaultSongsMapper from failing.
        val songs = s.a.t.e.c.g(ralvoNexRepository.songsSubject, NonEmptyListFilter)

        // Newest song of the playlist, published once it differs from the current one
        val newSongs = s.a.t.e.c.g(s.a.t.e.c.p(songs, FirstSongMapper), s.a.s.g<Song> { !it.partialEqual(songLive.d()) })
                .i(SongConsumer(1, this), s.a.t.b.a.d, s.a.t.b.a.c, s.a.t.b.a.c)

        // Each new song is paired with a playback and passed to playbackRepository.updateSong only
        // while that playback isPlaying on a Kiss One station.
        val playingSongs = s.a.t.e.c.p(
                s.a.t.e.c.g(s.a.t.e.c.g(newSongs.insertFrom(playbackStream), PlaybackFilter.playingFilter), PlaybackFilter.ralvoNexFilter),
                PairFirstSongMapper)
                .i(SongConsumer(2, this), s.a.t.b.a.d, s.a.t.b.a.c, s.a.t.b.a.c)

        // songsLive gets the playlist without its head and without default songs, e.g. [a, b,
        // default, c] becomes [b, c].
        disposables.b(s.a.f.p(playingSongs, s.a.t.e.c.p(songs, NonDefaultSongsMapper)
                .i(s.a.s.e_2<List<Song>> { songsLive.j(it) }, s.a.t.b.a.d, s.a.t.b.a.c, s.a.t.b.a.c)).v())

        val stateSubscriber = s.a.t.d.g(s.a.s.e_2<PlayerState> { stateLive.j(it) },
                s.a.t.b.a.e_4, s.a.t.b.a.c, s.a.t.b.a.d)
        // stateLive is set only when the state differs from its current value.
        s.a.t.e.c.g(s.a.t.e.c.p(playbackStream, StateMapper), s.a.s.g<PlayerState> { it != stateLive.d() })
                .a(stateSubscriber)
        disposables.b(stateSubscriber)

        // Song of the playback that is not yet at the top of the playlist
        val songSubscriber = s.a.t.d.g(SongConsumer(0, this), s.a.t.b.a.e_4, s.a.t.b.a.c, s.a.t.b.a.d)
        // Pairs with an empty playlist are dropped before changedFilter calls first(); a song
        // already at the head is dropped too.
        s.a.t.e.c.p(
                s.a.t.e.c.g(s.a.t.e.c.g(s.a.t.e.c.p(playbackStream, SongMapper).insertFrom(ralvoNexRepository.songsSubject),
                        SongChangeFilter.nonEmptyFilter), SongChangeFilter.changedFilter),
                PairSongMapper)
                .a(songSubscriber)
        disposables.b(songSubscriber)
    }

    /**
     * Stops repository polling, then clears this model's own subscriptions.
     */
    override fun b() {
        stopUpdates()
        disposables.d()
    }

    /**
     * Mode 0 prepends to the repository playlist, 1 sets songLive, 2 forwards to
     * playbackRepository; any other mode throws.
     */
    private class SongConsumer(private val mode: Int, private val viewModel: RalvoNexViewModel) : s.a.s.e_2<Any> {
        override fun a(value: Any) {
            when (mode) {
                0 -> {
                    val song = value as Song
                    val repository = viewModel.ralvoNexRepository
                    // The read, copy and write of songsSubject happen under the repository lock,
                    // so writers holding the same lock cannot interleave.
                    synchronized(repository) {
                        if (!song.isEmpty()) {
                            val newData = ArrayList(repository.songsSubject.F()!!)
                            if (newData.isNotEmpty() && song.partialEqual(newData.first())) {
                                if (song.partialEqual(newData.first())) {
                                    val first = newData.first()
                                }
                            } else {
                                // Prepend the song and keep at most three entries
                                newData.add(0, song)
                                // E.g. [a, b, c] plus x becomes [x, a, b].
                                if (newData.size > 3) {
                                    newData.removeAt(newData.lastIndex)
                                }
                                repository.songsSubject.g(newData)
                                // unitSubject is merged with the 30-second timer in startUpdates,
                                // so a prepended song also starts a playlist fetch.
                                repository.unitSubject.g(Unit)
                            }
                        }
                    }
                }
                1 -> viewModel.songLive.j(value as Song)
                2 -> viewModel.playbackRepository.updateSong(value as Song)
                else -> throw NullPointerException()
            }
        }
    }

    private object FirstSongMapper : s.a.s.f<Any, Song> {
        override fun a(list: Any): Song = (list as List<Song>).first()
    }

    private object RalvoNexStationFilter : s.a.s.g<Any> {
        override fun a(playback: Any) = (playback as Playback).station.isRalvoNex()
    }

    private object SongMapper : s.a.s.f<Any, Song> {
        override fun a(playback: Any): Song = (playback as Playback).song
    }

    private object StateMapper : s.a.s.f<Any, PlayerState> {
        override fun a(playback: Any): PlayerState = (playback as Playback).state
    }

    private object PairSongMapper : s.a.s.f<Any, Song> {
        override fun a(songs: Any) = (songs as Pair<*,*>).first as Song
    }

    private object PairFirstSongMapper : s.a.s.f<Any, Song> {
        override fun a(songs: Any) = (songs as Pair<*,*>).first as Song
    }

    private object NonDefaultSongsMapper : s.a.s.f<Any, List<Song>> {
        override fun a(list: Any) = (list as List<Song>).run { subList(1, size) }.filter { !it.isDefault() }
    }

    private object NonEmptyListFilter : s.a.s.g<Any> {
        override fun a(value: Any) = (value as List<*>).isNotEmpty()
    }

    private class PlaybackFilter(private val mode: Int) : s.a.s.g<Any> {
        override fun a(value: Any) = when (mode) {
            0 -> (value as Pair<*,*>).second.let{ (it as Playback).isPlaying }
            1 -> (value as Pair<*,*>).second.let{ (it as Playback).station.isRalvoNex() }
            else -> throw NullPointerException()
        }

        companion object {
            val playingFilter = PlaybackFilter(0)
            val ralvoNexFilter = PlaybackFilter(1)
        }
    }

    private class SongChangeFilter(private val mode: Int): s.a.s.g<Any> {
        override fun a(value: Any) = when (mode) {
            0 -> (value as Pair<*,*>).second.let{ (it as List<Song>).isNotEmpty() }
            // Uses equals, unlike the partialEqual check in SongConsumer.
            1 -> (value as Pair<Song, List<Song>>).let{ it.first != it.second.first() }
            else -> throw NullPointerException()
        }

        companion object {
            val nonEmptyFilter = SongChangeFilter(0)
            val changedFilter = SongChangeFilter(1)
        }
    }

    /**
     * Inside with, disposables is the repository's, the one stopUpdates clears, so a repeated call
     * drops the earlier timers first.
     */
    fun startUpdates() {
        with(ralvoNexRepository) {
            disposables.d()
            // Playlist refresh every 30 s from time 0 and on each unitSubject value; only results
            // passing FetchResultFilter and NewSongFilter reach SongsUpdater.
            disposables.b(s.a.f.p(unitSubject, s.a.f.m(0L, 30L, TimeUnit.SECONDS)).B(5L, TimeUnit.SECONDS)
                    .z(ProgramFetchMapper(this, apiService.ralvoNexProgram.u().o(SongListMapper))).j(FetchResultFilter).j(NewSongFilter(this))
                    .i(SongsUpdater(this), s.a.t.b.a.d, s.a.t.b.a.c, s.a.t.b.a.c).v())

            // Program check every 40 s from time 0; ProgramSelectConsumer runs only when
            // ProgramChangeFilter passes.
            disposables.b(s.a.f.m(0L, 40L, TimeUnit.SECONDS)
                    .z(ProgramFetchMapper2(this))
                    .j(ProgramChangeFilter(this))
                    .i(ProgramSelectConsumer(this), s.a.t.b.a.d, s.a.t.b.a.c, s.a.t.b.a.c).v())
        }
    }

    fun stopUpdates() {
        ralvoNexRepository.disposables.d()
    }

    private companion object
}
