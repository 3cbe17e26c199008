/*
 * Runs radio playback as a bound and started Android service. onCreate builds a PlayerManager and
 * a PlaybackNotification that share one Glide request manager and the media session token. It then
 * subscribes to the repository's command stream and applies each command to the player on the main
 * thread. The notification calls back through the NotificationListener methods to move the service
 * in and out of the foreground, and a process lifecycle observer keeps the background flag that
 * onDismissed reads. onDestroy cancels the subscription, tears down the collaborators and
 * publishes an empty Playback.
 */
package com.brasania.kissfm.player

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import app.download.KissDownloadManager
import app.media.session.NotificationListener
import app.media.session.PlaybackNotification
import app.media.session.PlayerManager
import app.repository.PlayerController
import app.repository.SettingsStore
import app.repository.StreamsUpdater

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

import com.brasania.kissfm.models.NewPlaybackRequestCommand
import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.PlayerCommand
import com.brasania.kissfm.models.PlayerState
import com.brasania.kissfm.models.SeekPlaybackCommand

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import org.koin.android.ext.android.inject

import java.util.concurrent.TimeUnit

class PlayerService : Service(), NotificationListener, LifecycleObserver {

    internal lateinit var playerManager: PlayerManager
    internal lateinit var playbackNotification: PlaybackNotification
    lateinit var glide: RequestManager
    /**
     * Updated only by the process ON_STOP and ON_START callbacks below, and read only in
     * onDismissed.
     */
    var appInBackground: Boolean = false

    val playbackRepository: PlayerController by inject()
    val downloadManager: KissDownloadManager by inject()
    val settingsStore: SettingsStore by inject()
    val streamsUpdater: StreamsUpdater by inject()

    /**
     * Holds the command subscription so that onDestroy can cancel it before the player is torn
     * down.
     */
    val disposables = CompositeDisposable()

    override fun leaveForeground() {
        // Passing false drops foreground status but keeps the notification on screen.
        stopForeground(false)
    }

    override fun enterForeground(notification: Notification) {
        startForeground(100, notification)
        // startService makes the service started as well as bound, so it keeps running after
        // clients unbind, until stopSelf is called.
        startService(Intent(this, PlayerService::class.java))
    }

    override fun onDismissed() {
        // Passing true also removes the notification. The service stops itself only when the app
        // UI is in the background.
        stopForeground(true)
        if (appInBackground) {
            stopSelf()
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        return PlayerBinder()
    }

    override fun onCreate() {
        super.onCreate()
        // Removed again in onDestroy, so the process lifecycle never keeps a reference to a
        // destroyed service.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        glide = Glide.with(this)
        playerManager = PlayerManager(this, playbackRepository, settingsStore, streamsUpdater, glide)
        val mediaSessionToken = playerManager.mediaSessionManager.mediaSession.sessionToken
        playbackNotification = PlaybackNotification(this, glide, playbackRepository, mediaSessionToken, this)
        // throttleFirst lets through the first command in each 50 ms window and drops the rest, so
        // two PAUSE taps 20 ms apart act once. observeOn moves handling onto the main thread,
        // where the player is used.
        disposables.add(playbackRepository.playbackManager.commands
                .throttleFirst(50, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it: PlayerCommand ->
                    when (it.command) {
                        // The cast assumes every PLAY command is a NewPlaybackRequestCommand;
                        // any other type throws ClassCastException.
                        PlayerCommand.Command.PLAY -> playerManager.play((it as NewPlaybackRequestCommand).playback)
                        PlayerCommand.Command.STOP -> playerManager.stopPlayback()
                        PlayerCommand.Command.PAUSE -> {
                            // Only playWhenReady is cleared, so position and buffer are kept; the
                            // paused state is reported here by hand.
                            playerManager.player.playWhenReady = false
                            playerManager.reportPlaybackState(PlayerState.PAUSE)
                        }
                        PlayerCommand.Command.RESUME -> {
                            if (!playerManager.player.playWhenReady) {
                                playerManager.player.playWhenReady = true
                            }
                        }
                        PlayerCommand.Command.SEEK -> {
                            // Seeks to progress within the current window. Like PLAY, this assumes
                            // the command has the matching subtype.
                            with(it as SeekPlaybackCommand) {
                                playerManager.player.seekTo(playerManager.player.currentWindowIndex, progress)
                            }
                        }
                        else -> {}
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        playbackNotification.onDestroy()
        playerManager.onDestroy()
        downloadManager.onDestroy()
        // An empty Playback tells repository observers that nothing is playing any more.
        playbackRepository.publishPlayback(Playback())
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP) fun onMoveToBackground() {
        appInBackground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START) fun onMoveToForeground() {
        appInBackground = false
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            // Every non-null start intent, including the one sent from enterForeground, is handed
            // to the media session manager.
            playerManager.mediaSessionManager.handleIntent(intent)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    companion object {}

    /**
     * Returns the service instance itself, so clients in the same process call it directly.
     */
    inner class PlayerBinder : Binder() {
        val service: PlayerService
            get() = this@PlayerService
    }

}
