/*
 * Keeps the local video table in step with the server and reports fetch progress. refreshVideos
 * downloads the list, merges stored flags, reformats dates, writes the rows and reports STARTED,
 * FAILED or SUCCEEDED on stateSubject. After a successful write it pushes a tick into syncSubject.
 * That tick drives verifyFlow, which at most once per 24 hours sends the stored date range and IDs
 * to the server and deletes the rows named in the reply. Every subscription is collected in
 * disposables.
 */
package app.repository

import app.dao.VideosDatabaseHolder
import app.network.ApiClient
import app.network.RequestStatus
import app.network.RequestStatus.FAILED
import app.network.RequestStatus.STARTED
import app.network.RequestStatus.SUCCEEDED
import app.util.MessageUtils
import com.brasania.kissfm.db.AppDatabase
import com.brasania.kissfm.models.VerifyData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

class VideosRepository(
        private val apiService: ApiClient,
        val appDatabase: AppDatabase,
        private val settings: SettingsStore
) {
    val disposables = CompositeDisposable()

    /**
     * Replays the latest request status to new subscribers, and holds nothing until refreshVideos
     * first runs.
     */
    val stateSubject = BehaviorSubject.create<RequestStatus>()

    /**
     * Each emission asks verifyFlow to check the stored videos, and the Int value is ignored.
     */
    private val syncSubject = PublishSubject.create<Int>()

    /**
     * The time check runs per tick, so ticks within 24 hours of the last verification are dropped;
     * for example, a verification 10 hours ago gives 10 h < 24 h, and nothing is sent.
     */
    private val verifyFlow = syncSubject
            .filter { System.currentTimeMillis() - settings.verifyVideosUpdateTime > VERIFIED_TTL_MILLIS }
            .subscribeOn(Schedulers.io())
            .flatMap {
                // take(1) uses only the first query result, so each tick produces at most one
                // verify request.
                return@flatMap appDatabase.videoDao()
                        .latestVideos()
                        .take(1)
            }
            .filter { it.isNotEmpty() }
            .map {
                // The last row supplies startDate and the first supplies endDate, so the range is
                // correct only if the query returns the newest row first.
                VerifyData().apply {
                    startDate = it.last().date + TIME_ZULU
                    endDate = it.first().date + TIME_ZULU
                    externalIds = it.map { it.externalId }
                }
            }
            .flatMap {
                // After two retries an error becomes a fallback VerifyData, and any reply with an
                // empty startDate is dropped by the next filter before anything is deleted.
                apiService.radioDevsService
                        .verifyVideo(it)
                        .retry(2)
                        .take(1)
                        .onErrorReturn(EmptyVerifyDataFallback)
            }
            .filter { it.startDate.isNotEmpty() }
            .doOnNext {
                // Deletion uses the IDs and start date from the server's reply, not the ones sent,
                // and the verify time is stamped only after deleting.
                MessageUtils.log("kiss/VideosRepository", it.externalIds.toString())
                appDatabase.videoDao()
                        .deleteWithStartDate(it.externalIds, it.startDate)
                settings.verifyVideosUpdateTime = System.currentTimeMillis()
            }

    init {
        // Subscribing before the refresh below matters because a PublishSubject drops ticks sent
        // before anyone subscribes.
        disposables.add(verifyFlow.subscribe())

        // Fetches on construction only when the last fetch is over 4 hours old; for example, 5
        // hours gives 5 h > 4 h, so refreshVideos runs.
        if (System.currentTimeMillis() - settings.videosUpdateTime > UPDATED_TTL_MILLIS) {
            refreshVideos()
        }
    }

    fun refreshVideos() {
        stateSubject.onNext(STARTED)
        // A failed fetch emits FAILED and becomes an empty list, and the filter drops that list
        // along with any empty reply. In that case no write, timestamp, SUCCEEDED or sync tick
        // follows, and an empty reply leaves the state at STARTED.
        disposables.add(
                apiService.radioDevsService
                        .fetchVideos()
                        .subscribeOn(Schedulers.io())
                        .retry(2)
                        .take(1)
                        .doOnError { stateSubject.onNext(FAILED) }
                        .onErrorReturn { emptyList() }
                        .filter { it.isNotEmpty() }
                        .doOnNext { list ->
                            val dbWrapper = VideosDatabaseHolder(appDatabase.videoDao())

                            // Dates arriving as yyyy-MM-dd are shown as dd.MM.yyyy, and both
                            // formatters are local to this batch.
                            val sdfFrom = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                            val sdfTo = SimpleDateFormat("dd.MM.yyyy", Locale.US)

                            // Only liked videos are looked up for their stored flags.
                            val oldVideos = dbWrapper.getLikedVideos().associateBy { it.externalId }
                            val haveOldVideos = dbWrapper.hasVideos()

                            list.forEach {
                                // Nothing is marked new when no videos were stored before. Liked
                                // videos then keep their stored flags.
                                it.isNew = haveOldVideos
                                oldVideos[it.externalId]?.let { old ->
                                    it.isNew = old.isNew
                                    it.isLiked = old.isLiked
                                }
                                it.formattedDate = it.date
                                // Parsing with a ParsePosition returns null on bad input instead
                                // of throwing, so an unparsable date keeps the raw string set
                                // above.
                                sdfFrom.parse(it.date, ParsePosition(0))?.let { date ->
                                    it.formattedDate = sdfTo.format(date)
                                }
                            }

                            dbWrapper.insertVideos(list)
                            // The timestamp is set only after a non-empty insert, so the 4-hour
                            // check in init counts only successful fetches.
                            settings.videosUpdateTime = System.currentTimeMillis()
                            stateSubject.onNext(SUCCEEDED)
                        }
                        .doOnNext { syncSubject.onNext(1) }
                        .subscribe()
        )
    }

    private companion object {
        val UPDATED_TTL_MILLIS = TimeUnit.HOURS.toMillis(4)
        val VERIFIED_TTL_MILLIS = TimeUnit.HOURS.toMillis(24)

        /**
         * Appended to stored dates to form midnight UTC timestamps for the verify request.
         */
        const val TIME_ZULU = "T00:00:00Z"
    }
}
