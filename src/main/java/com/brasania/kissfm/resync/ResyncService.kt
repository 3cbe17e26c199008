/*
 * Runs as a foreground service that, once created, pulls podcasts, videos, photo albums and news
 * from the network API and writes them into the local database. An ongoing notification with an
 * indeterminate progress bar is shown first. Then the four sections run one after another in a
 * single coroutine on the IO dispatcher, each blocking on its RxJava call. Podcasts, albums and
 * news first index the stored rows by a key, copy local-only fields onto matching server items,
 * and append suitable leftovers before one database write. Each finished section stamps its
 * verified and updated times in shared preferences. At the end, the server's force-resync marker
 * is copied to the local key and the service stops itself.
 */
package com.brasania.kissfm.resync

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brasania.kissfm.R
import com.brasania.kissfm.db.AppDatabase
import com.brasania.kissfm.models.News
import com.brasania.kissfm.models.PhotoAlbum
import com.brasania.kissfm.models.Podcast
import app.network.ApiClient
import app.repository.SettingsStore
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ResyncService : Service() {
    /**
     * Koin resolves these lazily, on first access, which happens inside the sync coroutine rather
     * than at construction.
     */
    private val apiService: ApiClient by inject()
    private val database: AppDatabase by inject()
    private val prefs: SettingsStore by inject()

    /**
     * Parses server dates. SimpleDateFormat is not thread-safe, but every section uses it from the
     * same sequential coroutine.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    /**
     * Display form of a parsed date: for example, "2021-03-05" becomes "05.03.2021".
     */
    private val displayDateFormat: SimpleDateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.US)

    private lateinit var notificationManager: NotificationManagerCompat

    override fun onCreate() {
        super.onCreate()
        // Must be assigned before the channel is created below.
        notificationManager = NotificationManagerCompat.from(this)

        // Notification channels exist only from API 26. On older versions no channel is created,
        // and the builder's channel id has no effect.
        val notificationChannelId: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "com.example.radio.sync",
                "Radio Data Sync",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                lightColor = Color.BLUE
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            // Creating a channel whose id already exists does not reset the user's settings for
            // it, so repeating this on every onCreate is harmless.
            notificationManager.createNotificationChannel(channel)

            "com.example.radio.sync"
        } else {
            ""
        }

        val notificationBuilder = NotificationCompat.Builder(this, notificationChannelId)
        notificationBuilder.setContentTitle("Sync data from server")
        notificationBuilder.setOngoing(true)
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
        // A max and progress of zero with indeterminate set to true shows an animated bar with no
        // percentage.
        notificationBuilder.setProgress(0, 0, true)
        notificationBuilder.setSmallIcon(R.drawable.ic_notification_logo)
        val notification = notificationBuilder.build()
        // Promotes the service to the foreground under notification id 2 before any network work
        // starts.
        startForeground(2, notification)
        // GlobalScope ties the job to no lifecycle, so destroying the service does not cancel it.
        // Any exception that escapes the block goes to SyncExceptionHandler.
        GlobalScope.launch(SyncExceptionHandler(CoroutineExceptionHandler)) {
            // The blockingGet calls below block their thread, so the whole sync runs on the IO
            // pool rather than the main thread.
            withContext(Dispatchers.IO) {
                val api = apiService.radioDevsService

                // PODCASTS:
                with(database.podcastDao()) {
                    // Indexes stored podcasts by externalId so server items can be matched to them
                    // in one lookup.
                    val savedPodcasts = hashMapOf<Int, Podcast>()

                    // When several rows share an externalId, a later row replaces the earlier one
                    // only if it is not NETWORK. For rows A(NETWORK) then A(other state), the
                    // second wins. For A(other state) then A(NETWORK), the first stays.
                    getAllPodcasts().forEach {
                        val currentSaved = savedPodcasts[it.externalId]
                        if (currentSaved != null) {
                            if (it.state != Podcast.State.NETWORK) {
                                savedPodcasts[it.externalId] = it
                            }
                        } else {
                            savedPodcasts[it.externalId] = it
                        }
                    }

                    // retry(2) resubscribes up to twice on error, and take(1) keeps only the first
                    // emitted list. If the error persists, stopOnError runs and blockingGet
                    // rethrows, which skips every later section. A stream that completes without
                    // emitting makes first() throw NoSuchElementException.
                    api.fetchPodcasts()
                        .retry(2)
                        .take(1)
                        .doOnError { stopOnError(it.message ?: "") }
                        .toList()
                        .blockingGet()
                        .first()
                        .map {
                            // Copies download and like state onto the fresh server object so the
                            // write does not lose it. Removing the match leaves the map holding
                            // only podcasts the server did not return.
                            val savedPodcast = savedPodcasts[it.externalId]
                            if (savedPodcast != null) {
                                it.path = savedPodcast.path
                                it.downloadId = savedPodcast.downloadId
                                it.duration = savedPodcast.duration
                                it.state = savedPodcast.state
                                it.size = savedPodcast.size
                                it.isLiked = savedPodcast.isLiked
                                savedPodcasts.remove(savedPodcast.externalId)
                            }

                            it
                        }
                        .toMutableList()
                        .also {
                            // Keep stored podcasts that are older than the last one the server returned
                            val oldestPodcastDateTs = it.last().dateTs
                            // NETWORK leftovers are never re-added. Other leftovers return only if
                            // they predate the last server item: with a last dateTs of 1000, a
                            // leftover at 900 is kept and one at 1200 is left out. it.last()
                            // throws if the server list is empty.
                            savedPodcasts.values.forEach { podcast ->
                                if (podcast.state == Podcast.State.NETWORK) return@forEach

                                if (podcast.dateTs < oldestPodcastDateTs) {
                                    podcast.link = podcast.link.replace("podcast/get", "podcast/listen")
                                    it.add(podcast)
                                }
                            }

                            // The merged list is written in one call, after the map and filter
                            // steps are complete.
                            insertAll(it)
                        }

                    // Both timestamps are written only after insertAll succeeds. The two
                    // currentTimeMillis calls may differ slightly.
                    prefs.prefs.edit().putLong("KEY_PODCAST_VERIFIED_AT", System.currentTimeMillis()).apply()
                    prefs.prefs.edit().putLong("KEY_PODCASTS_UPDATED_AT", System.currentTimeMillis()).apply()
                }

                // VIDEOS:
                database.videoDao().let { videoDao ->
                    api.fetchVideos()
                        .retry(2)
                        .take(1)
                        .doOnError { stopOnError(it.message ?: "") }
                        .toList()
                        .blockingGet()
                        .first()
                        .map { video ->
                            video.formattedDate = video.date

                            // The ParsePosition overload returns null instead of throwing, so an
                            // unparseable date keeps the raw string set just above. Only a leading
                            // match is needed, so "2021-03-05T10:00" still formats as
                            // "05.03.2021".
                            dateFormat.parse(video.date, ParsePosition(0))?.let {
                                video.formattedDate = displayDateFormat.format(it)
                            }
                            video
                        }.also {
                            // Videos have no merge step: the server list is written as it arrives.
                            videoDao.insertVideos(it)
                        }

                    prefs.prefs.edit().putLong(SettingsStore.KEY_VIDEOS_VERIFIED_AT, System.currentTimeMillis()).apply()
                    prefs.prefs.edit().putLong(SettingsStore.KEY_VIDEOS_UPDATED_AT, System.currentTimeMillis()).apply()
                }

                // PHOTOS:
                with(database.photoAlbumDao()) {
                    // Albums are keyed by "name_date", so two albums with the same name and date
                    // collapse into one entry.
                    val savedPhotos = hashMapOf<String, PhotoAlbum>()

                    // For duplicate keys, a later row replaces the earlier one only when it is
                    // liked, so a liked copy wins over an unliked one.
                    getLikedOrNew().forEach {
                        val id = "${it.name}_${it.date}"
                        val currentSaved = savedPhotos[id]
                        if (currentSaved != null) {
                            if (it.isLiked) {
                                savedPhotos[id] = it
                            }
                        } else {
                            savedPhotos[id] = it
                        }
                    }

                    api.fetchPhotos()
                        .retry(2)
                        .take(1)
                        .doOnError { stopOnError(it.message ?: "") }
                        .toList()
                        .blockingGet()
                        .first()
                        .map {
                            // Keeps the user's like on the server copy. Removing the entry leaves
                            // only albums the server no longer lists.
                            val savedAlbum = savedPhotos["${it.name}_${it.date}"]
                            if (savedAlbum != null) {
                                it.isLiked = savedAlbum.isLiked
                                savedPhotos.remove("${savedAlbum.name}_${savedAlbum.date}")
                            }

                            it.formattedDate = it.date

                            dateFormat.parse(it.date, ParsePosition(0))?.let { date ->
                                it.formattedDate = displayDateFormat.format(date)
                            }
                            it
                        }
                        .toMutableList()
                        .also {
                            // Unlike podcasts, every leftover album is appended, with no state or
                            // date filter.
                            savedPhotos.values.forEach { album ->
                                it.add(album)
                            }

                            // Upserted together with the fresh server albums in one call.
                            upsertAll(it)
                        }

                    prefs.prefs.edit().putLong("KEY_PHOTOS_VERIFIED_AT", System.currentTimeMillis()).apply()
                    prefs.prefs.edit().putLong("KEY_PHOTOS_UPDATED_AT", System.currentTimeMillis()).apply()
                }

                // NEWS:
                with(database.newsDao()) {
                    // News items are keyed by "title_date", with the same collapse rule as albums.
                    val savedNews = hashMapOf<String, News>()

                    // For duplicate keys, a later row replaces the earlier one only when it is
                    // liked.
                    getLikedOrNewNews().forEach {
                        val id = "${it.title}_${it.date}"
                        val currentSaved = savedNews[id]
                        if (currentSaved != null) {
                            if (it.isLiked) {
                                savedNews[id] = it
                            }
                        } else {
                            savedNews[id] = it
                        }
                    }

                    api.fetchNews()
                        .retry(2)
                        .take(1)
                        .doOnError { stopOnError(it.message ?: "") }
                        .toList()
                        .blockingGet()
                        .first()
                        .map {
                            // Carries the stored like onto the server item and drops the entry
                            // from the leftover map.
                            val savedNew = savedNews["${it.title}_${it.date}"]
                            if (savedNew != null) {
                                it.isLiked = savedNew.isLiked
                                savedNews.remove("${savedNew.title}_${savedNew.date}")
                            }

                            it.formattedDate = it.date

                            dateFormat.parse(it.date, ParsePosition(0))?.let { date ->
                                it.formattedDate = displayDateFormat.format(date)
                            }
                            it
                        }
                        .toMutableList()
                        .also {
                            // All unmatched stored news items are kept and passed to replaceAll
                            // with the server list.
                            savedNews.values.forEach { news ->
                                it.add(news)
                            }

                            replaceAll(it)
                        }

                    prefs.prefs.edit().putLong("KEY_NEWS_VERIFIED_AT", System.currentTimeMillis()).apply()
                    prefs.prefs.edit().putLong("KEY_NEWS_UPDATED_AT", System.currentTimeMillis()).apply()
                }

                // Falls back to "01/01/2021" when the key is missing, and the elvis also covers a
                // null from the platform getString.
                val serverForceResync = prefs.prefs.getString(SettingsStore.KEY_SERVER_FORCE_RESYNC, "01/01/2021") ?: "01/01/2021"
                // Reached only if all four sections finished. A failure earlier leaves the local
                // marker at its previous value.
                prefs.prefs.edit().putString("KEY_LOCAL_FORCE_RESYNC", serverForceResync).apply()

                // Stopping the service also removes its foreground notification, and the coroutine
                // ends right after.
                stopSelf()
            }
        }
    }

    /**
     * Stops the service but does not cancel the sync coroutine. The error still reaches
     * blockingGet, which rethrows it to SyncExceptionHandler.
     */
    private fun stopOnError(message: String) {
        stopSelf()
    }

    companion object

    /**
     * The key passed in is CoroutineExceptionHandler, so the coroutine machinery finds this
     * element as the handler. Uncaught sync failures are sent to Crashlytics, and the service
     * stops, taking its ongoing notification with it.
     */
    private inner class SyncExceptionHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(
            context: CoroutineContext,
            exception: Throwable
        ) {
            // Because this handler consumes the exception, it is logged as a non-fatal report and
            // does not crash the process.
            FirebaseCrashlytics.getInstance().recordException(exception)
            stopSelf()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        TODO("Not yet implemented")
    }
}
