/*
 * Connects an ExoPlayer instance to a MediaSessionCompat and keeps the session's metadata and skip
 * actions in step with the latest Playback emitted by the player controller. attachPlayer wires
 * the connector, queue navigator and metadata provider, then subscribes PlaybackObserver, which
 * stores each Playback and asks the connector to rebuild metadata. The rebuild runs
 * MetadataCallback, which bumps metadataGeneration and starts an asynchronous Glide load;
 * ArtworkTarget republishes only if no newer generation has started. Skip commands build a new
 * Playback from the current one and send it to the playback manager instead of moving the player
 * directly.
 */
package app.media.session

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.repository.PlayerController
import app.repository.StationRepository
import androidx.media.session.MediaButtonReceiver
import com.bumptech.glide.RequestManager
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.PlayerState
import com.brasania.kissfm.models.Song
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class MediaSessionManager(
    val context: Context,
    private val playbackRepository: PlayerController,
    private val glide: RequestManager
) {

    /**
     * Created at construction, so setActive, handleIntent and the connector all act on this one
     * session.
     */
    internal val mediaSession = MediaSessionCompat(context, TAG)

    internal val sessionConnector = MediaSessionConnector(mediaSession)

    /**
     * Its bitmap is used for songs without an image; while that bitmap is null, buildMetadata
     * leaves the art keys out.
     */
    internal var defaultArtwork: BitmapDrawable = BitmapDrawable()

    /**
     * Holds the playback subscription made in attachPlayer.
     */
    internal val disposables = CompositeDisposable()

    /**
     * Incremented once per metadata build, and each artwork load captures its value. For example,
     * if loads start as 1 and then 2, load 1 finishes while the generation is 2 and is ignored.
     */
    internal var metadataGeneration = 0
    /**
     * Art for the current generation, reset to null at the start of each build.
     */
    internal var artwork: Bitmap? = null
    /**
     * Latest Playback from the observer, read by metadata building and by skip handling.
     */
    internal var playback: Playback = Playback()

    private val idleDelayMs: Long = 775L

    fun setActive(isActive: Boolean) {
        mediaSession.setActive(isActive)
    }

    /**
     * Joins the player to the session: the connector follows the player, skips go through the
     * queue navigator, metadata comes from the current playback, which the observer keeps fresh.
     */
    fun attachPlayer(player: Player) {
        sessionConnector.setPlayer(player)
        sessionConnector.setQueueNavigator(TimelineNavigator(mediaSession))
        sessionConnector.setMediaMetadataProvider(MetadataCallback())
        // Glide and the session are used on the main thread only.
        disposables.add(playbackRepository.playbackSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PlaybackObserver(this)))
    }

    /**
     * Hands a media button intent sent to the service to the session.
     */
    fun handleIntent(intent: Intent) {
        MediaButtonReceiver.handleIntent(mediaSession, intent)
    }

    /**
     * The connector calls this whenever it needs metadata, including after
     * invalidateMediaSessionMetadata. It returns at once with whatever art is ready, so a song
     * with an image first gets text-only metadata and ArtworkTarget adds the bitmap later.
     */
    internal inner class MetadataCallback() : MediaSessionConnector.MediaMetadataProvider {
        override fun getMetadata(player: Player): MediaMetadataCompat {
            val song = playback.song
            // Pre-increment so this request owns the new generation before its load can finish.
            val requestId = ++metadataGeneration

            // Cleared so the previous song's bitmap is never returned with this song.
            artwork = null
            if (song.hasImage()) {
                glide
                    .asBitmap()
                    .load(song.image)
                    .into(ArtworkTarget(this@MediaSessionManager, requestId, song))
            } else {
                artwork = defaultArtwork.bitmap
            }
            return buildMetadata(song, artwork)
        }

    }

    /**
     * The name fills the title, display title and display subtitle, and the artist fills the
     * artist, author and album artist. Art keys are written only for a non-null, non-recycled
     * bitmap.
     */
    internal fun buildMetadata(song: Song, artwork: Bitmap?): MediaMetadataCompat {
        return MediaMetadataCompat.Builder().apply {
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, song.name)
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, song.name)
            putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.artist)
            putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.name)
            putString(MediaMetadataCompat.METADATA_KEY_AUTHOR, song.artist)
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, song.artist)
            if (artwork != null && !artwork.isRecycled) {
                putBitmap(MediaMetadataCompat.METADATA_KEY_ART, artwork)
                putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, artwork)
                putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork)
            }
        }.build()
    }

    /**
     * Supplies skip actions and queue descriptions from the stored playback rather than from the
     * player's timeline.
     */
    internal inner class TimelineNavigator(mediaSession: MediaSessionCompat) :
        TimelineQueueNavigator(mediaSession) {

        override fun getSupportedQueueNavigatorActions(player: Player): Long {
            // When the playback is not navigatable, returning 0 removes both skip actions from the
            // session.
            return if (playback.isNavigatable())
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            else 0L
        }

        override fun getMediaDescription(player: Player, windowIndex: Int): MediaDescriptionCompat {
            val song = playback.song
            val windowSong =
                if (playback.isNavigatable())
                    // windowIndex is used directly as a playlist index, so the player's windows
                    // must follow the playlist order.
                    playback.playList[windowIndex].song
                else song

            return buildMetadata(windowSong, null)
                .getDescription()
        }

        override fun onSkipToPrevious(player: Player) {
            val queueSize = playback.playList.size
            // Adding queueSize before the modulo wraps backward. With 5 items at position 0, (0 -
            // 1 + 5) % 5 = 4, which is the last item.
            val newIdx = (playback.playlistPosition - 1 + queueSize) % playback.playList.size
            // Copies the current playback, marks it buffering, and moves the position and song to
            // the new index. For a KissTwo station, the station is also taken from
            // StationRepository at that index.
            playbackRepository.playbackManager.requestPlayback(
                Playback().apply {
                    resetWith(playback).apply {
                        state = PlayerState.BUFFERING
                        playlistPosition = newIdx
                        if (station.isKissTwo())
                            station = StationRepository.stations[newIdx]
                        song = playList[newIdx].song
                    }
                }
            )
        }

        override fun onSkipToNext(player: Player) {
            // Wraps forward. With 5 items at position 4, (4 + 1) % 5 = 0.
            val newIdx = (playback.playlistPosition + 1) % playback.playList.size
            playbackRepository.playbackManager.requestPlayback(
                Playback().apply {
                    resetWith(playback).apply {
                        playlistPosition = newIdx
                        state = PlayerState.BUFFERING
                        if (station.isKissTwo())
                            station = StationRepository.stations[newIdx]
                        song = playList[newIdx].song
                    }
                }
            )
        }
    }

    companion object {
        const val TAG = "kiss/MediaSessionManager"
    }
}
