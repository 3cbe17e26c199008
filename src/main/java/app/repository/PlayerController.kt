/*
 * Keeps the current Playback in a behavior subject and folds player events into it. Songs and
 * player states come in through publish subjects. Each is paired with the latest playback, turned
 * into an updated copy by the nested mapping objects, and pushed back into playbackSubject. Songs
 * pass only when they differ from the held song and are not a partial duplicate of a song that
 * already has an image. States are debounced first. play() reads the held playback to choose
 * between resuming and a new playback request.
 */
package app.repository

import app.media.session.PlayerCommander
import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.PlaybackProgress
import com.brasania.kissfm.models.PlayerState
import com.brasania.kissfm.models.Song
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class PlayerController(val playbackManager: PlayerCommander) {

    companion object {}

    /**
     * Holds both subscriptions made in init; disposing it stops all updates into playbackSubject.
     */
    val disposables = CompositeDisposable()

    /**
     * Starts with a default Playback, so withLatestFrom always has a value to pair with and play()
     * always finds one.
     */
    val playbackSubject: BehaviorSubject<Playback> = BehaviorSubject.createDefault(Playback())
    /**
     * Has no initial value, so subscribers receive nothing until the first progress report.
     */
    val progressSubject: BehaviorSubject<PlaybackProgress> = BehaviorSubject.create()
    val songSubject: PublishSubject<Song> = PublishSubject.create()
    val stateSubject : PublishSubject<PlayerState> = PublishSubject.create()

    /**
     * Both pipelines read playbackSubject and write back into it. Only songSubject and
     * stateSubject trigger them, so a write does not loop back.
     */
    init {
        // update internal state -> publish into playbackSubject
        val songsWithPlayback = songSubject.withLatestFrom(playbackSubject).let {
            // pass only songs that differ from the current playback song
            it.filter(PlaybackSongFilter::songChanged)
        }.let {
            // drop a partially equal song while the current playback song already has an image
            it.filter(PlaybackSongFilter::songDuplicate)
        }.let {
            // map song.changes to playback.song changes only
            it.map(SongToPlayback::setSong)
        }.let {
            // publish into playbackSubject
            it.doOnNext { playback -> playbackSubject.onNext(playback) }.subscribe()
        }
        disposables.add(songsWithPlayback)

        val debounceDelayInMillis = 100L
        // Only the last state of a burst passes: states at 0 ms and 50 ms, then silence, yield
        // just the 50 ms state at 150 ms. debounce emits on the computation scheduler, so this
        // write to playbackSubject happens on that thread.
        val state = stateSubject.hide()
            .debounce(debounceDelayInMillis, TimeUnit.MILLISECONDS)
        val stateWithPlayback = state.withLatestFrom(playbackSubject)
            .map(StateToPlayback::setState)
            .doOnNext { playback -> playbackSubject.onNext(playback) }
            .subscribe()
        disposables.add(stateWithPlayback)
    }

    fun publishPlayback(playback: Playback) {
        // Replaces the value that both pipelines and play() read next.
        playbackSubject.onNext(playback.copy())
    }

    fun publishSong(song: Song) {
        songSubject.onNext(song)
    }

    fun onPlayerStateChanged(state: PlayerState) {
        stateSubject.onNext(state)
    }

    fun onPlayerProgressUpdated(progress: PlaybackProgress) {
        progressSubject.onNext(progress)
    }

    /**
     * Pausable stations resume; any other station restarts from the current playback.
     */
    fun play() {
        val playback = playbackSubject.value!!
        if (playback.station.isPausable) {
            playbackManager.resume()
        } else {
            playbackManager.requestPlayback(playback)
        }
    }

    ////////////////////////////////////// Mappings ////////////////////////////////////////////////

    object SongToPlayback {

        /**
         * Returns a copy with the song replaced. The held playback changes only when the pipeline
         * publishes this copy.
         */
        fun setSong(songPlayback: Pair<Song, Playback>): Playback {
            val (song, playback) = songPlayback

            return playback.copy().apply {
                this.song = song
            }
        }

    }

    object StateToPlayback {
        fun setState(statePlayback: Pair<PlayerState, Playback>): Playback {
            val (state, playback) = statePlayback
            return playback.copy().apply { this.state = state }
        }
    }

    object PlaybackSongFilter {
        fun songChanged(songPlayback: Pair<Song, Playback>): Boolean {
            val (song, playback) = songPlayback
            // Uses equals, so a song equal to the held one is dropped and nothing is republished.
            return playback.song != song
        }

        fun songDuplicate(songPlayback: Pair<Song, Playback>): Boolean {
            val (song, playback) = songPlayback
            // The held song has an image and the incoming song is partialEqual to it, so this
            // returns false and the song is dropped. With an empty image it passes, so a resent
            // song can replace it.
            return !(song.partialEqual(playback.song) && playback.song.image != "")
        }
    }

}
