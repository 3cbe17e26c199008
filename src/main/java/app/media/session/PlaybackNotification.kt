/*
 * Keeps a media-style playback notification in step with a stream of Playback updates from
 * PlayerController, and turns its buttons back into player commands. Each update, handled on the
 * main thread, refreshes the station placeholder, starts a Glide artwork load when the song
 * changes, stores the playback and rebuilds the notification under one fixed id. ArtworkTarget
 * redraws the notification when the image arrives. The first update registers
 * PlaybackActionReceiver and reports enterForeground; later play/pause transitions toggle the
 * listener, and dismiss undoes the registration. Button taps arrive as package-bound broadcasts
 * whose action strings key both the actions map and the intent filter.
 */
package app.media.session

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.repository.PlayerController
import app.repository.StationRepository
import com.brasania.kissfm.MainActivity
import com.brasania.kissfm.R
import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.PlayerState
import com.brasania.kissfm.models.Station
import app.util.MessageUtils
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * Construction creates the notification channel on Android O and later, and subscribes to
 * playbackSubject at once; onDestroy cancels the notification and ends that subscription.
 */
internal class PlaybackNotification(
    val context: Context,
    val glide: RequestManager,
    val playbackRepository: PlayerController,
    val mediaSessionToken: MediaSessionCompat.Token,
    val listener: NotificationListener
) {

    private val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)
    /**
     * Keyed by broadcast action. Insertion order only fixes the order in which actions are added
     * to intentFilter, because showNotification looks actions up by key.
     */
    private val actions: LinkedHashMap<String, NotificationCompat.Action> = linkedMapOf()
    /**
     * Tapping the notification body opens MainActivity; FLAG_UPDATE_CURRENT reuses any matching
     * PendingIntent instead of creating another.
     */
    private val contentIntent: PendingIntent = PendingIntent.getActivity(
        context, REQUEST_CODE,
        Intent(context.applicationContext, MainActivity::class.java),
        PendingIntent.FLAG_UPDATE_CURRENT
    )
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * True from the first accepted update until dismiss. It guards receiver registration so
     * registering and unregistering happen once per cycle, and it gates ArtworkTarget redraws and
     * receiver commands.
     */
    private var foreground = false
    private var receiver = PlaybackActionReceiver()
    /**
     * Bitmap delivered by ArtworkTarget for the current song; it is null until the image arrives,
     * and is reset whenever the song changes or the load is cleared.
     */
    private var artwork: Bitmap? = null
    /**
     * Only incremented per artwork load and written to the log line.
     */
    private var imageTagCounter: Int = 0
    /**
     * Whether the listener was last told to enter (true) or leave (false) foreground. Because it
     * starts true, a first update that is not playing is followed by leaveForeground on the next
     * non-playing update.
     */
    private var playingNotified = true

    /**
     * A single reusable target, so glide.clear(artworkTarget) cancels whatever load is still bound
     * to it.
     */
    private val artworkTarget = ArtworkTarget()
    private val intentFilter = IntentFilter()
    /**
     * Notification channels exist only from Android O; there the channel is registered with low
     * importance and public lock-screen visibility before the builder uses its id.
     */
    private val channelId: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channel = NotificationChannel(
            "com.example.sampleradio.player",  // this should not be localized, its a unique internal identifier
            "Sample Radio channel",
            NotificationManager.IMPORTANCE_LOW
        )
        channel.lightColor = Color.BLUE
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(channel)
        "com.example.sampleradio.player"
    } else {
        // If earlier version channel ID is not used
        ""
    }
    /**
     * Last accepted playback. The update handler compares new values against it before replacing
     * it, and the receiver builds its commands from it.
     */
    private var playback = Playback()
    /**
     * Station image shown as the large icon until artwork loads; it is also Glide's placeholder,
     * fallback and error image.
     */
    private var placeholder: BitmapDrawable = BitmapDrawable()
    private val bufferingText = context.getString(R.string.general_buffering)

    /**
     * Builds the action map and filter first; the subscription set up below registers the receiver
     * with this filter on the first update.
     */
    init {
        actions.put(
            ACTION_play, NotificationCompat.Action(
                R.drawable.notification_play,
                "Play",
                createActionIntent(ACTION_play, context)
            )
        )
        actions.put(
            ACTION_stop, NotificationCompat.Action(
                R.drawable.notification_stop,
                "Stop",
                createActionIntent(ACTION_stop, context)
            )
        )
        actions.put(
            ACTION_pause, NotificationCompat.Action(
                R.drawable.notification_pause,
                "Pause",
                createActionIntent(ACTION_pause, context)
            )
        )
        actions.put(
            ACTION_prev, NotificationCompat.Action(
                R.drawable.notification_skip_previous,
                "Previous",
                createActionIntent(ACTION_prev, context)
            )
        )
        actions.put(
            ACTION_next, NotificationCompat.Action(
                R.drawable.notification_skip_next,
                "Next",
                createActionIntent(ACTION_next, context)
            )
        )
        actions.put(
            ACTION_like, NotificationCompat.Action(
                R.drawable.notification_heart_empty,
                "Like",
                createActionIntent(ACTION_like, context)
            )
        )
        actions.put(
            ACTION_dislike, NotificationCompat.Action(
                R.drawable.notification_heart_filled,
                "Dislike",
                createActionIntent(ACTION_dislike, context)
            )
        )
        actions.put(
            ACTION_close, NotificationCompat.Action(
                R.drawable.notification_close,
                "Close",
                createActionIntent(ACTION_close, context)
            )
        )
        // The receiver listens for exactly the keys of the action map.
        actions.keys.forEach {
            intentFilter.addAction(it)
        }

        // log stream errors, then react to every playback change; Glide and the receiver are
        // used on the main thread
        disposables.add(
            playbackRepository.playbackSubject
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(ErrorLogger)
                .doOnNext(Consumer<Playback> { playback ->
                    MessageUtils.log(TAG, "Record playback change, playback: $playback")

                    // Updates for Station.KissNone are dropped before any state changes, so the
                    // notification and foreground status stay as they were.
                    if (playback.station == Station.KissNone) return@Consumer

                    // Comparisons use the previous playback, so this.playback is replaced only
                    // after them. The cast requires each station's imageResource to be a bitmap
                    // drawable; any other drawable throws ClassCastException.
                    if (this.playback.station != playback.station) {
                        placeholder = context.getDrawable(
                            playback.station.imageResource
                        ) as BitmapDrawable
                    }

                    // A new song discards the old artwork at once; if the new song has no image,
                    // the notification keeps the station placeholder.
                    if (this.playback.song != playback.song) {
                        artwork = null
                        // A load still running for the previous song must not deliver its image
                        // for this one.
                        glide.clear(artworkTarget)

                        val song = playback.song

                        if (song.hasImage()) {
                            val url = song.image

                            val tag = ++imageTagCounter

                            MessageUtils.log(TAG, "Load image for notification tag $tag with url: $url")

                            // The result goes to artworkTarget, which stores it and redraws if
                            // still in foreground. The placeholder stands in while loading, for a
                            // null url and on failure.
                            glide.asBitmap()
                                .load(url)
                                .placeholder(placeholder)
                                .fallback(placeholder)
                                .error(placeholder)
                                .into(artworkTarget)
                        }
                    }

                    // Must precede showNotification, which reads this.playback rather than its
                    // argument.
                    this.playback = playback

                    val notification = showNotification(artwork)

                    // The first update after construction or dismiss registers the receiver and
                    // enters foreground whatever the state; afterwards only a change between
                    // playing and not playing calls the listener. For example, paused to playing
                    // calls enterForeground, playing to playing calls nothing, and playing to
                    // paused calls leaveForeground.
                    if (!foreground) {
                        foreground = true
                        context.registerReceiver(receiver, intentFilter)
                        listener.enterForeground(notification)
                    } else if (!playingNotified && this.playback.isPlaying()) {
                        playingNotified = true
                        listener.enterForeground(notification)
                    } else if (playingNotified && !this.playback.isPlaying()) {
                        playingNotified = false
                        listener.leaveForeground()
                    }
                })
                .subscribe()
        )
    }

    /**
     * Builds the notification from this.playback, with the parameter supplying only artwork. It
     * posts the notification under REQUEST_CODE, so each call replaces the previous one, and
     * returns it for the foreground callbacks.
     */
    private fun showNotification(artwork: Bitmap?): Notification {
        val playback = this.playback

        val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, channelId)

        // Button order is an optional previous, then one of pause, stop or play, then an optional
        // next.
        val actionList = mutableListOf<String>()

        if (playback.isNavigatable()) {
            actionList.add(ACTION_prev)
        }

        // Playing shows pause for pausable stations and stop for others; anything not playing
        // shows play.
        if (playback.isPlaying()) {
            if (playback.station.isPausable) {
                actionList.add(ACTION_pause)
            } else {
                actionList.add(ACTION_stop)
            }
        } else {
            actionList.add(ACTION_play)
        }

        if (playback.isNavigatable()) {
            actionList.add(ACTION_next)
        }

        // builder takes indexes of pause, stop, play and next intents
        // to show them on collapsed layout
        var centerButtons =
            actionList.mapIndexedNotNull { index, s ->
                when (s) {
                    ACTION_pause, ACTION_stop, ACTION_play, ACTION_next -> index
                    else -> null
                }
            }

        // Example: a navigatable playback playing a pausable station gives [prev, pause, next], so
        // indexes 1 and 2 show in the compact view; a non-navigatable stopped playback gives
        // [play] and index 0.
        val compactViewIndexes = centerButtons.toIntArray()

        // The close action's intent serves as both the swipe-away delete intent and the MediaStyle
        // cancel button, so either one ends in dismiss via the receiver.
        val deleteIntent = actions.getValue(ACTION_close).actionIntent

        actionList.forEach {
            builder.addAction(actions[it])
        }

        val style = androidx.media.app.NotificationCompat.MediaStyle()
        style.setShowActionsInCompactView(*compactViewIndexes)
        style.setCancelButtonIntent(deleteIntent)
        style.setMediaSession(mediaSessionToken)
        builder.setStyle(style)

        builder.setDeleteIntent(deleteIntent)
        builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
        // Only a playing notification is ongoing; once playback stops, the user can swipe it away,
        // which fires the close broadcast.
        builder.setOngoing(playback.isPlaying())
        builder.setColor(0)
        builder.setColorized(true)
        builder.setSmallIcon(R.drawable.ic_notification_logo)
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setPriority(NotificationCompat.PRIORITY_LOW)
        builder.setDefaults(0)
        builder.setShowWhen(false)
        builder.setUsesChronometer(false)

        val song = playback.song

        // Title and text are the artist and song name when the song is not empty; otherwise the
        // buffering string while playing, or a fixed title and tagline when not playing.
        if (!song.isEmpty()) {
            builder.setContentTitle(song.artist)
            builder.setContentText(song.name)
        } else {
            if (playback.isPlaying()) {
                builder.setContentTitle(bufferingText)
                builder.setContentText("")
            } else {
                builder.setContentTitle("SAMPLERADIO")
                builder.setContentText("The Best Dance Radio")
            }
        }
        builder.setSubText(playback.station.name)

        // Recycled bitmaps cannot be drawn, so they fall back to the placeholder's bitmap just
        // like a missing one.
        if (artwork != null && !artwork.isRecycled) {
            builder.setLargeIcon(artwork)
        } else {
            builder.setLargeIcon(placeholder.bitmap)
        }

        builder.setContentIntent(contentIntent)

        return builder.build().apply {
            notificationManager.notify(REQUEST_CODE, this)
        }
    }

    /**
     * Acts only while foreground, so repeated calls do nothing after the first. The next accepted
     * playback update posts the notification again and re-registers the receiver; playingNotified
     * is left unchanged.
     */
    fun dismiss() {
        if (foreground) {
            notificationManager.cancel(REQUEST_CODE)
            foreground = false
            context.unregisterReceiver(receiver)
            listener.onDismissed()
        }
    }

    /**
     * Takes the notification down and stops following the playback when the service ends.
     */
    fun onDestroy() {
        // dismiss runs first, then disposal stops further updates from reposting the notification.
        dismiss()
        disposables.dispose()
    }

    /**
     * Receives Glide's artwork on the main thread, the same thread as the update handler.
     */
    inner class ArtworkTarget : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            MessageUtils.log(TAG, "Load image for notification succeeded")
            artwork = resource

            // Redraws only while foreground, so an image that arrives after dismiss is kept for
            // the next post but does not post by itself.
            if (foreground) {
                showNotification(artwork)
            }
        }

        /**
         * Called when glide.clear cancels or releases the load; dropping the bitmap keeps it from
         * being drawn after Glide takes it back.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
            MessageUtils.log(TAG, "Clear image for notification")
            artwork = null
        }
    }

    /**
     * Turns notification button broadcasts into PlayerController commands based on the last
     * accepted playback.
     */
    inner class PlaybackActionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts that arrive after dismiss are ignored.
            if (!foreground) {
                return
            }

            when (intent.action) {
                // Pausable stations resume in place; others restart by requesting the current
                // playback again.
                ACTION_play -> {
                    if (playback.station.isPausable) {
                        playbackRepository.playbackManager.resume()
                    } else {
                        playbackRepository.playbackManager.requestPlayback(playback)
                    }
                }
                ACTION_pause -> playbackRepository.playbackManager.pause()
                ACTION_stop -> playbackRepository.playbackManager.stop()
                // Steps back with wraparound: position 0 in a five-entry playlist gives (0 - 1 +
                // 5) % 5 = 4. The request is a copy of the current playback, marked BUFFERING at
                // the new index, that takes its song from that playlist entry; for isKissTwo
                // stations the station is also swapped for the entry at the same index of
                // StationRepository.stations.
                ACTION_prev -> {
                    val newIndex =
                        (playback.playlistPosition - 1 + playback.playList.size) % playback.playList.size

                    playbackRepository.playbackManager.requestPlayback(Playback().apply {
                        resetWith(playback)
                        state = PlayerState.BUFFERING
                        playlistPosition = newIndex

                        if (station.isKissTwo()) {
                            station = StationRepository.stations[newIndex]
                        }
                        song = playList[newIndex].song
                    })
                }
                // Steps forward with wraparound: position 4 of 5 gives (4 + 1) % 5 = 0; the
                // request is otherwise built as for previous.
                ACTION_next -> {
                    val newIndex = (playback.playlistPosition + 1) % playback.playList.size

                    playbackRepository.playbackManager.requestPlayback(Playback().apply {
                        resetWith(playback)
                        playlistPosition = newIndex
                        state = PlayerState.BUFFERING

                        if (station.isKissTwo()) {
                            station = StationRepository.stations[newIndex]
                        }
                        song = playList[newIndex].song
                    })
                }
                // Close comes from the close button or from swipe-away and only tears down the
                // notification; it sends no player command.
                ACTION_close -> dismiss()
            }
        }
    }

    /**
     * Logs errors from playbackSubject; doOnError passes each error on downstream after logging
     * it.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            MessageUtils.log(TAG, "playback stream got an error $error")
        }
    }

    companion object {

        private const val TAG = "sample/NotificationManager"

        /**
         * Serves as the notification id and as the request code for every PendingIntent.
         */
        private const val REQUEST_CODE = 100

        /**
         * Action strings double as intent-filter actions and map keys. They must stay distinct,
         * because PendingIntents sharing REQUEST_CODE are told apart only by action.
         */
        private const val ACTION_close = "com.example.sampleradio.player.close"
        private const val ACTION_play = "com.example.sampleradio.player.play"
        private const val ACTION_pause = "com.example.sampleradio.player.pause"
        private const val ACTION_stop = "com.example.sampleradio.player.stop"
        private const val ACTION_prev = "com.example.sampleradio.player.prev"
        private const val ACTION_next = "com.example.sampleradio.player.next"
        private const val ACTION_like = "com.example.sampleradio.player.like"
        private const val ACTION_dislike = "com.example.sampleradio.player.dislike"

        /**
         * Builds a broadcast limited to this app's package. FLAG_CANCEL_CURRENT cancels any
         * earlier PendingIntent with the same action and request code before creating a fresh one.
         */
        private fun createActionIntent(action: String, context: Context): PendingIntent {
            val intent =
                Intent(action).setPackage(context.packageName)
            return PendingIntent.getBroadcast(
                context,
                REQUEST_CODE,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
        }

    }
}
