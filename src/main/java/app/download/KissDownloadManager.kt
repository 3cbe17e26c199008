/*
 * Watches podcast downloads held by the system download manager and writes their outcome to the
 * database. On construction it restores podcasts from files in the podcasts folder. It also
 * queries the system for podcasts stored as downloading: if no rows come back, all of them return
 * to the network state; otherwise each is registered in the link-keyed maps and polled. A poll
 * runs once a second for each id, publishes percent progress to a subject for each link, and on
 * success or failure updates the podcast. removeDownload then drops the map entries and disposes
 * the poll. The maps are read by the polling threads and by callers; the removals happen under the
 * instance lock.
 */
package app.download

import android.app.DownloadManager
import android.content.Context
import android.database.Cursor
import app.util.MessageUtils

import com.brasania.kissfm.db.AppDatabase
import com.brasania.kissfm.models.Podcast
import com.brasania.kissfm.models.Statistics

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

/**
 * Tracks podcast downloads of the system download manager and stores their results
 * in the database.
 */
class KissDownloadManager(
    val context: Context,
    val database: AppDatabase
) {

    val systemDownloadManager =
        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    private val disposables = CompositeDisposable()
    /**
     * Podcasts being polled, keyed by link; the success and failure branches of a poll store a
     * result only for a podcast found here.
     */
    val downloads = HashMap<String, Podcast>()
    /**
     * The running poll of each download id, so removeDownload can stop it once a result is stored.
     */
    private val disposablesById = HashMap<Long, Disposable>()
    /**
     * Percent progress for each link, from 0 to 100; a subject is created only for downloading
     * podcasts found at startup and is dropped with its download.
     */
    val progressSubjects = HashMap<String, PublishSubject<Int>>()

    init {
        MessageUtils.log("kiss/KissDownloadManager", "Init KissDownloadManager")
        // Files already in the Podcasts folder mark their podcasts downloaded again, for example
        // after the database was rebuilt.
        disposables.add(
            Completable.fromAction { RestorePodcastsAction(this).run() }
                .subscribeOn(Schedulers.io())
                .subscribe()
        )
        // Reads the downloading podcasts once on the io scheduler; an empty list is filtered out
        // so no query is sent without ids, and use closes the cursor after it is handled.
        disposables.add(
            database.podcastDao().podcastList(Podcast.State.DOWNLOADING)
                .subscribeOn(Schedulers.io())
                .filter(NonEmptyListFilter)
                .doOnSuccess { podcasts ->
                    systemDownloadManager.query(
                        DownloadManager.Query().setFilterById(
                            *podcasts.map { it.downloadId }.toLongArray()
                        )
                    ).use {
                        handleQueryResult(podcasts, it)
                    }
                }
                .subscribe()
        )
    }

    private fun handleQueryResult(podcasts: List<Podcast>, cursor: Cursor) {
        // No rows at all means the system holds none of these downloads any more, so every podcast
        // in the list is reset to the network state in one update.
        if (!cursor.moveToFirst()) {
            database.podcastDao().updateDownloadingPodcasts(
                podcasts.map(Podcast::externalId),
                Podcast.State.NETWORK,
                0,
                "",
                0
            )
        } else {
            // Entries are keyed by link, but polling looks podcasts up by the download's
            // COLUMN_URI. A podcast is tracked only when both strings match. Every podcast is
            // polled by its own id, so one whose download the system no longer has is reset by
            // the no-rows branch of observeDownload.
            for (podcast in podcasts) {
                downloads[podcast.link] = podcast
                progressSubjects[podcast.link] = PublishSubject.create()
                // observeDownload records its disposable under this download id, which is what
                // lets removeDownload stop the poll later.
                observeDownload(podcast.downloadId, podcast.link)
            }
        }
    }

    /**
     * The progress subject of the download of this link, or null when it is not tracked.
     */
    fun progressSubject(url: String): PublishSubject<Int>? = progressSubjects[url]

    /**
     * Removes the given download id from the list of actively tracked downloads.
     */
    @Synchronized
    fun removeDownload(id: Long, url: String) {
        // Once the link entries are gone, a later poll tick finds no podcast and no subject, so a
        // result is stored only once. The lock is reentrant, so the poll branches can call this
        // while already holding it.
        downloads.remove(url)
        progressSubjects.remove(url)
        disposablesById[id]?.dispose()
        disposablesById.remove(id)
    }

    /**
     * Removes the download from the system download manager, which also deletes its file.
     */
    fun remove(id: Long) {
        // This changes no tracking map and no database row itself.
        systemDownloadManager.remove(id)
    }

    /**
     * Polls the download with the given id every second, publishes its progress and
     * stores its result.
     */
    fun observeDownload(id: Long, url: String) {
        val query = DownloadManager.Query().setFilterById(id)
        // The first tick comes one second after subscribing; share() hands the same cursor from
        // one query per tick to both branches below instead of querying twice.
        val published = Observable.interval(1, 1, TimeUnit.SECONDS, Schedulers.computation())
            .map { systemDownloadManager.query(query) }
            .share()
        // The branches split each cursor by whether it has a row. HAS_ROWS and NO_ROWS both move
        // to the first row, so the first branch reads that row directly. The first branch runs
        // first and closes its cursor, so a cursor with a row fails STILL_OPEN and never reaches
        // the second branch.
        val disposable: Disposable = Observable.merge(
            published
                .filter(CursorFilter.NOT_CLOSED)
                .filter(CursorFilter.HAS_ROWS)
                .doOnNext { cursor ->
                    val status =
                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    val localId =
                        cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID))
                    // Results are looked up by this COLUMN_URI value, not by the url argument.
                    val localUrl =
                        cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI))
                    when {
                        status == DownloadManager.STATUS_RUNNING -> {
                            progressSubjects[localUrl]?.let { subject ->
                                val total =
                                    cursor.getLong(
                                        cursor.getColumnIndex(
                                            DownloadManager.COLUMN_TOTAL_SIZE_BYTES
                                        )
                                    )
                                val progress = cursor.getLong(
                                    cursor.getColumnIndex(
                                        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR
                                    )
                                )
                                // A total of zero or less is skipped, which also avoids dividing
                                // by zero. For example, 2,500,000 of 10,000,000 bytes gives 100 *
                                // 2,500,000 / 10,000,000 = 25, with the product computed in Long
                                // before the integer division.
                                if (total > 0) {
                                    val computedProgress = (100 * progress / total).toInt()
                                    MessageUtils.log(
                                        "kiss/KissDownloadManager",
                                        "Publish download progress $computedProgress for $localUrl"
                                    )
                                    subject.onNext(computedProgress)
                                }
                            }
                        }
                        // A pause only logs; polling goes on, and progress resumes on the next
                        // running tick.
                        status == DownloadManager.STATUS_PAUSED -> {
                            MessageUtils.log("kiss/KissDownloadManager", "Pause detected in downloading progress")
                        }
                        status == DownloadManager.STATUS_SUCCESSFUL -> {
                            MessageUtils.log("kiss/KissDownloadManager", "Finish download $localUrl")
                            val length = cursor.getLong(
                                cursor.getColumnIndex(
                                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES
                                )
                            )
                            val uri = cursor.getString(
                                cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                            )
                            // 100 is published even if the last running tick showed less, before
                            // removeDownload drops the subject.
                            progressSubjects[localUrl]?.let { subject ->
                                subject.onNext(100)
                            }
                            // The lookup, the database writes and removeDownload run under one
                            // lock, so a concurrent removeDownload cannot drop the entry partway
                            // through.
                            synchronized(this@KissDownloadManager) {
                                val podcast = downloads[localUrl]
                                if (podcast != null) {
                                    database.podcastDao().markDownloaded(
                                        podcast.externalId,
                                        Podcast.State.DOWNLOADED,
                                        uri,
                                        length
                                    )
                                    // One download statistic with count 1 is added for each
                                    // podcast whose result is stored.
                                    database.statisticsDao().insert(
                                        Statistics(
                                            podcast.externalId,
                                            Statistics.Source.PODCAST,
                                            Statistics.Type.DOWNLOAD,
                                            1
                                        )
                                    )
                                    removeDownload(
                                        localId,
                                        localUrl
                                    )
                                }
                            }
                        }
                        status == DownloadManager.STATUS_FAILED -> {
                            val reason = cursor.getString(
                                cursor.getColumnIndex(DownloadManager.COLUMN_REASON)
                            )
                            MessageUtils.log("kiss/KissDownloadManager", "Failed to download podcast, reason $reason")
                            // A failure only returns the podcast to the network state; its subject
                            // gets no final value before it is removed.
                            synchronized(this@KissDownloadManager) {
                                val podcast = downloads[localUrl]
                                if (podcast != null) {
                                    database.podcastDao().updateState(
                                        podcast.externalId,
                                        Podcast.State.NETWORK
                                    )
                                    removeDownload(
                                        localId,
                                        localUrl
                                    )
                                }
                            }
                        }
                    }
                    cursor.close()
                },
            published
                .filter(CursorFilter.STILL_OPEN)
                .filter(CursorFilter.NO_ROWS)
                .observeOn(Schedulers.io())
                .doOnNext {
                    // No row for this id means the system no longer has the download. The podcast
                    // is looked up by the url argument because the cursor holds no row, under the
                    // lock removeDownload holds, as in the branches above.
                    synchronized(this@KissDownloadManager) {
                        val podcast = downloads[url]
                        if (podcast != null) {
                            database.podcastDao().updateState(podcast.externalId, Podcast.State.NETWORK)
                            removeDownload(id, url)
                        }
                    }
                    // Closed whether or not a podcast was found.
                    it.close()
                }
        ).subscribe()

        // Keyed by id, the same key removeDownload uses to dispose this poll.
        disposablesById[id] = disposable
    }

    /**
     * Stops the startup work. Downloads already being polled run on until they end.
     */
    fun onDestroy() {
        disposables.dispose()
    }

    companion object {

        const val NO_ID = 0
    }
}
