/*
 * Plays radio stations through an ExoPlayer and reports what happens to the playback repository
 * and media session. `play` stops the current audio and rebuilds the player if a buffer-size
 * change is pending. It then checks the request, builds a media source for the kind of station and
 * starts buffering. The init block wires three Rx feeds. A 200 ms ticker copies position, buffered
 * position and duration into one shared progress object while the published playback is in PLAY. A
 * settings feed flags the player for rebuilding, and a database feed caches the stream list that
 * `getStreamUri` searches. The listener callbacks map player states, errors and ICY metadata onto
 * the repository.
 */
package app.media.session

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.Log

import androidx.core.content.ContextCompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.icy.IcyHeaders
import com.google.android.exoplayer2.metadata.icy.IcyInfo
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.Util
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.PlaybackProgress
import com.brasania.kissfm.models.PlayerState
import com.brasania.kissfm.models.Song
import com.brasania.kissfm.models.Station
import com.brasania.kissfm.models.Stream

import app.repository.SettingsStore
import app.repository.PlayerController
import app.repository.StreamsUpdater
import app.util.RetryPolicy

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.CacheControl
import okhttp3.OkHttpClient
import com.bumptech.glide.RequestManager

internal class PlayerManager(
    private val context: Context,
    private val playbackRepository: PlayerController,
    private val settingsRepository: SettingsStore,
    streamsRepository: StreamsUpdater,
    glide: RequestManager
) : Player.Listener {

    /**
     * Built once and sent by every HTTP and default data source factory this class creates.
     */
    private val userAgent: String = Util.getUserAgent(context, "WaveRadio 4.0")
    /**
     * Stays empty until the database feed delivers a non-empty list; while empty, `getStreamUri`
     * always falls back to the station's own URI.
     */
    private var streams: List<Stream> = emptyList()
    /**
     * Assigned in init and replaced in `play` when a rebuild is pending, so references to an older
     * instance point at a released player.
     */
    lateinit var player: ExoPlayer
    val mediaSessionManager: MediaSessionManager = MediaSessionManager(context, playbackRepository, glide)
    /**
     * Set by the settings feed and cleared only in `play`, so a buffer-size change takes effect at
     * the next play request, not immediately.
     */
    private var recreatePlayer: Boolean = false
    private val disposables = CompositeDisposable()
    /**
     * One mutable instance is reused for every progress emission. `play` sets its station type and
     * id, the ticker fills the positions, and `stopPlayback` zeroes them.
     */
    private val playbackProgress = PlaybackProgress(Station.Type.NONE, -1, 0L, 0L, 0L)
    private val progressFlow: Observable<PlaybackProgress>

    private val errorPolicy = RetryPolicy()

    init {
        player = createPlayer()
        // `combineLatest` pairs each tick with the latest published playback, so nothing is
        // emitted until `playbackSubject` has a value.
        progressFlow = Observables.combineLatest(
            Observable.interval(0, 200, TimeUnit.MILLISECONDS),
            playbackRepository.playbackSubject)
            .filter(PlayingStateFilter)
            .observeOn(AndroidSchedulers.mainThread())
            .filter(PlayerReadyCheck(0, this)) // not listening until player is ready to play
            .filter(PlayerReadyCheck(1, this))
            .doOnNext {
                playbackProgress.progress = player.currentPosition
                playbackProgress.bufferProgress = player.bufferedPosition
                playbackProgress.duration = player.duration
            }
            .map { playbackProgress }
            .doOnNext {
                playbackRepository.onPlayerProgressUpdated(it)
            }

        // Kept in `disposables` so `onDestroy` stops the ticker.
        disposables.add(progressFlow.subscribe())

        // Only the buffer-size key passes the filter; other settings changes leave the player as
        // it is.
        disposables.add(settingsRepository.changesSubject.filter(BufferSizeKeyFilter)
            .doOnNext {
                recreatePlayer = true
            }
            .doOnNext(BufferSizeChangeLogger)
            .subscribe())

        // The DAO query runs on the IO scheduler, and empty lists are dropped, so a previously
        // loaded non-empty list is kept.
        disposables.add(
            streamsRepository.appDatabase.streamDao()
                .getAll()
                .subscribeOn(Schedulers.io())
                .filter(NonEmptyListFilter)
                .doOnNext {
                    streams = it
                }.subscribe())
    }

    /**
     * The factory uses `CacheControl.FORCE_NETWORK` and no transfer listener. It is used for
     * remote progressive streams, and the ICY header it sends is what lets `onMetadata` receive
     * titles.
     */
    fun createDataSourceFactory(): DataSource.Factory {
        val factory: HttpDataSource.BaseFactory = OkHttpDataSourceFactory(
                OkHttpClient(),
                userAgent,
                null,
                CacheControl.FORCE_NETWORK)
        // ask the server for ICY stream metadata
        factory.setDefaultRequestProperties(mapOf("Icy-MetaData" to "1"))
        return factory
    }

    /**
     * Picks the first stream whose hd flag equals `playHD` and whose target equals the station
     * type name lowercased in the US locale; a type named FOO matches target "foo". With no match
     * it uses the station's URI.
     */
    private fun getStreamUri(station: Station, playHD: Boolean): Uri = streams.find {
            it.hd == playHD && it.target == station.type.name.lowercase(Locale.US)}
            ?.run { Uri.parse(url) } ?: station.getStreamUri(playHD)


    private fun createPlayer(): ExoPlayer {
        // The setting is in seconds, so 5 gives 5000 ms, used both to start playback and to resume
        // after a rebuffer. The player keeps between 360 and 600 seconds buffered ahead and no
        // back buffer. A setting above 360 seconds would fail the library's check that playback
        // buffers do not exceed the minimum buffer.
        val bufferMs = settingsRepository.bufferSize * 1000
        val newPlayer: ExoPlayer = ExoPlayer
                .Builder(context)
                .setLoadControl(DefaultLoadControl
                        .Builder()
                        .setBufferDurationsMs(
                                360000,
                                600000,
                                bufferMs,
                                bufferMs)
                        .setBackBuffer(0, false)
                        .setTargetBufferBytes(-1)
                        .setPrioritizeTimeOverSizeThresholds(true)
                        .build())
                .setTrackSelector(DefaultTrackSelector(context))
                .build()
        // Passing true makes the player manage audio focus itself.
        newPlayer.setAudioAttributes(AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_MUSIC)
                .build(), true)
        // Holds a CPU wake lock during playback so audio continues with the screen off.
        newPlayer.setWakeMode(C.WAKE_MODE_LOCAL)
        newPlayer.addListener(this)
        // Runs for every new player, including rebuilt ones, so the media session always controls
        // the current instance.
        mediaSessionManager.attachPlayer(newPlayer)
        return newPlayer
    }

    /**
     * The media session is active only while buffering or playing; every other state deactivates
     * it before the repository hears of it.
     */
    fun reportPlaybackState(state: PlayerState) {
        Log.d(TAG, "onPlaybackStateChanged {$state}")
        mediaSessionManager.setActive(state == PlayerState.BUFFERING || state == PlayerState.PLAY)
        playbackRepository.onPlayerStateChanged(state)
    }

    fun play(playback: Playback) {
        Log.d(TAG, "play request arrived")
        stopPlayback()
        if (recreatePlayer) {
            recreatePlayer = false
            Log.d(TAG, "Recreate player to adjust buffer size")
            player.release()
            player = createPlayer()
        }

        // A pausable non-HLS station plays from its playlist, so the position must index into it.
        // For example, position 3 in a playlist of 3 is rejected. The request is logged to
        // Crashlytics and returns with the player stopped, and nothing is published.
        if (playback.station.isPausable && !playback.station.isHls
                && (playback.playList.isEmpty() || playback.playlistPosition < 0
                        || playback.playlistPosition >= playback.playList.size)) {
            Log.d(TAG, "Arrived illegal request for playback. No source")
            FirebaseCrashlytics.getInstance()
                    .log("station is ${playback.station.name}, position: ${playback.playlistPosition}")
            FirebaseCrashlytics.getInstance().recordException(
                    IllegalStateException("Arrived illegal request for playback. No valid source"))
            return
        }

        val station: Station = playback.station
        // The published playback starts in BUFFERING, so the PLAY filter holds back progress ticks
        // until its state reads PLAY.
        playback.state = PlayerState.BUFFERING

        playbackProgress.stationType = station.type
        playbackProgress.id = playback.song.id

        playbackRepository.publishPlayback(playback)

        // The station's image becomes the session's default artwork.
        mediaSessionManager.defaultArtwork =
                ContextCompat.getDrawable(mediaSessionManager.context,
                        station.imageResource)
                        as BitmapDrawable

        // HLS stations always use the non-HD stream URI. Pausable stations play the selected
        // playlist entry. Every other station is a live progressive stream whose HD choice comes
        // from preferences.
        val mediaSource: MediaSource = if (station.isHls) {
                val pausable = station.isPausable
                var dataSourceFactory: DataSource.Factory =
                        OkHttpDataSourceFactory(OkHttpClient(), userAgent, null, CacheControl.FORCE_NETWORK)
                if (pausable) {
                    // pausable HLS streams are read through the disk cache
                    dataSourceFactory = CacheDataSource.Factory().setCache(StreamCache.getCache(context)).setUpstreamDataSourceFactory(dataSourceFactory)
                }
                HlsMediaSource.Factory(dataSourceFactory)
                            .setLoadErrorHandlingPolicy(errorPolicy)
                            .createMediaSource(MediaItem.fromUri(getStreamUri(station, false)))
        } else if (station.isPausable) {
            val playerSource = playback.playList[playback.playlistPosition]
            // Local entries are read by the default factory; remote ones go through OkHttp with
            // the ICY request header.
            ProgressiveMediaSource.Factory(if (playerSource.isLocalStream) {
                DefaultDataSourceFactory(context, userAgent)
            } else {
                createDataSourceFactory()
            })
                    .setLoadErrorHandlingPolicy(errorPolicy)
                    .createMediaSource(MediaItem.fromUri(playerSource.streamUri))
        } else {
            ProgressiveMediaSource.Factory(createDataSourceFactory())
                    .setLoadErrorHandlingPolicy(errorPolicy)
                    .createMediaSource(MediaItem.fromUri(getStreamUri(station,
                            settingsRepository.prefs.getBoolean("KEY_SETTINGS_PLAY_HD", false))))
        }
        Log.d(TAG, "Start player prepare and buffering")
        // With `playWhenReady` set, playback starts as soon as enough is buffered, and progress is
        // then reported through `onPlayerStateChanged`.
        player.prepare(mediaSource)

        player.playWhenReady = true
        Log.d(TAG, "Continue async")
    }

    /**
     * Ends the progress, settings and streams feeds, then frees the player and the media session.
     */
    fun onDestroy() {
        disposables.dispose()
        player.release()
        mediaSessionManager.disposables.dispose()
        mediaSessionManager.mediaSession.release()
    }

    /**
     * The station type is left as is; only the positions and the id are reset, so the progress
     * object holds no stale values before the next `play`.
     */
    fun stopPlayback() {
        Log.d(TAG, "stop playback")
        player.stop()
        playbackProgress.progress = 0L
        playbackProgress.bufferProgress = 0L
        playbackProgress.duration = 0L
        playbackProgress.id = 0
    }

    /**
     * ERROR is reported before the cause is inspected, and every error is sent to Crashlytics at
     * the end, even when playback is restarted.
     */
    override fun onPlayerError(error: PlaybackException) {
        Log.d("wave/MainActivity", "onPlayerError $error")
        playbackRepository.onPlayerStateChanged(PlayerState.ERROR)

        when ((error as ExoPlaybackException).type) {
            ExoPlaybackException.TYPE_SOURCE -> {
                Log.d(TAG, "TYPE_SOURCE: ${error.sourceException.message}")
                // A live source that fell behind its window is restarted by replaying the latest
                // published playback. That replay goes through `stopPlayback` and the pending
                // rebuild like any other request.
                if (error.sourceException is BehindLiveWindowException) {
                    playbackRepository.playbackSubject.value?.run {
                        play(this)
                        Log.d(TAG, "BehindLiveWindowException, play again")
                    }
                }
            }
            ExoPlaybackException.TYPE_RENDERER -> Log.d(TAG, "TYPE_RENDERER: ${error.rendererException.message}")
            ExoPlaybackException.TYPE_UNEXPECTED -> Log.d(TAG, "TYPE_UNEXPECTED: ${error.unexpectedException.message}")
            ExoPlaybackException.TYPE_REMOTE -> Log.d(TAG, "TYPE_REMOTE: $error")
        }
        FirebaseCrashlytics.getInstance().recordException(error)
    }

    /**
     * Each IcyInfo title is split on " - ". The first part becomes the artist, and the last part
     * becomes the song name when there are at least two parts. For example, "A - B - C" gives
     * artist A and name C, and B is dropped. Fixed substrings are replaced in both fields, and a
     * null title publishes nothing.
     */
    override fun onMetadata(metadata: Metadata) {
        for (n in 0 until metadata.length()) {
            val entry = metadata[n]
            if (entry is IcyInfo) {
                val title = entry.title
                Log.d(TAG, "Stream metadata: $title")
                title?.run {
                    val list = title.split(" - ")
                    playbackRepository.publishSong(Song().apply {
                        artist = list.first().replace("Wave Radio", "WAVERADIO")
                        if (list.size > 1) {
                            name = list.last().replace("www.waveradio.example", "The Best Dance Radio")
                        }
                    })
                }
            } else if (entry is IcyHeaders) {
                Log.d(TAG, entry.toString())
            } else {
                Log.d(TAG, "Some other sort of metadata: $entry")
            }
        }
    }

    /**
     * A READY state becomes PLAY or PAUSE depending on `playWhenReady`; any other state maps one
     * to one.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        Log.d(TAG, "onPlayerStateChanged $playbackState and playWhenReady $playWhenReady")
        when (playbackState) {
            Player.STATE_IDLE -> reportPlaybackState(PlayerState.IDLE)
            Player.STATE_BUFFERING -> reportPlaybackState(PlayerState.BUFFERING)
            Player.STATE_READY -> {
                if (playWhenReady) {
                    reportPlaybackState(PlayerState.PLAY)
                } else {
                    reportPlaybackState(PlayerState.PAUSE)
                }
            }
            Player.STATE_ENDED -> reportPlaybackState(PlayerState.STOP)
        }
    }

    /**
     * Only a playlist change, such as the one `prepare` causes, reactivates the session.
     */
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        if (reason == Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED) {
            Log.d(TAG, "Detected onTimelineChanged for playbackLive start for window ${player.currentWindowIndex}")
            mediaSessionManager.setActive(true)
        }
    }

    /**
     * Receives the Pair from `combineLatest` and checks only its second element, the playback.
     */
    object PlayingStateFilter : Predicate<Any> {
        override fun test(t: Any) =
                (t as Pair<*, *>).second.let { return@let (it as Playback).state == PlayerState.PLAY }
    }

    /**
     * The index chooses the check: 0 tests duration and any other value tests current position,
     * each against `C.TIME_UNSET`.
     */
    class PlayerReadyCheck(val index: Int, val manager: PlayerManager) : Predicate<Any> {
        override fun test(t: Any): Boolean {
            return if (index == 0) manager.player.duration != C.TIME_UNSET
            else manager.player.currentPosition != C.TIME_UNSET
        }
    }

    /**
     * Lets through only non-empty stream lists.
     */
    object NonEmptyListFilter : Predicate<Any> {
        override fun test(t: Any) = (t as List<*>).isNotEmpty()
    }

    /**
     * Passes only the settings key for the buffer size.
     */
    object BufferSizeKeyFilter : Predicate<Any> {
        override fun test(t: Any) = (t as String) ==
                "KEY_SETTINGS_BUFFER_SIZE"
    }

    /**
     * Only logs; the rebuild itself is flagged by `recreatePlayer` and performed in `play`.
     */
    object BufferSizeChangeLogger : Consumer<Any> {
        override fun accept(t: Any) {
            Log.d(TAG,
                    "Buffer size setting change detected, schedule player recreate")
        }
    }

    companion object {
        private const val TAG = "wave/PlayerManager"
    }
}
