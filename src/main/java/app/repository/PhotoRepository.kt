/*
 * Keeps a local Room table of photo albums in step with a remote service, and offers reads and
 * counter updates over it. refreshAlbums downloads the album list, carries over the stored liked
 * and new flags, upserts the list and then fires verifyTrigger. The verify pipeline sends the
 * newest stored albums to the service and deletes the returned ids dated on or after the start
 * date it gets back. Timestamps of the last refresh and the last verify live in settings.prefs and
 * gate both pipelines. Both subscriptions are held in disposables, and requestState reports each
 * refresh's progress.
 */
package app.repository

import androidx.room.RoomSQLiteQuery
import androidx.room.RxRoom
import androidx.room.util.DBUtil
import androidx.room.util.StringUtil
import app.dao.PhotoAlbumListQuery
import app.dao.PhotoAlbumQuery
import app.dao.UpdateLikedCall
import app.dao.UpdateViewedCall
import app.network.ApiClient
import app.network.RequestStatus
import com.brasania.kissfm.db.AppDatabase
import com.brasania.kissfm.models.PhotoAlbum
import com.brasania.kissfm.models.Statistics
import com.brasania.kissfm.models.VerifyData
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

class PhotoRepository(private val apiService: ApiClient,
                      val appDatabase: AppDatabase,
                      private val settings: SettingsStore) {

    /**
     * Holds both long-lived subscriptions; disposing it stops the verify pipeline and any refresh
     * still in flight.
     */
    val disposables = CompositeDisposable()

    /**
     * As a BehaviorSubject it replays the latest STARTED, FAILED or SUCCEEDED to each new
     * observer.
     */
    val requestState: BehaviorSubject<RequestStatus> = BehaviorSubject.create()
    /**
     * Each value pushed here, whatever it is, asks for one verify pass; refreshAlbums pushes after
     * every refresh that stores albums.
     */
    private val verifyTrigger: PublishSubject<Int> = PublishSubject.create()

    private val verifySubscription: Observable<VerifyData> =
        verifyTrigger
            .filter {
                // A missing timestamp reads as 0, so the first trigger always passes; later
                // triggers pass only when more than 24 hours have gone by since the last recorded
                // verify.
                System.currentTimeMillis() - settings.prefs
                    .getLong(KEY_PHOTOS_VERIFIED_AT, 0) > verifyInterval
            }
            .subscribeOn(Schedulers.io())
            .switchMap {
                val dao = appDatabase.photoAlbumDao()
                val query = RoomSQLiteQuery.acquire("SELECT * from photo_albums ORDER BY date DESC LIMIT 50", 0)
                // take(1) turns Room's table-watching observable into one snapshot of up to 50
                // newest albums, so later writes, including the delete below, do not start
                // verification again.
                RxRoom.createObservable(dao.database, false, arrayOf("photo_albums"), PhotoAlbumListQuery(dao, query))
                    .take(1)
            }
            .filter(NonEmptyAlbumsFilter)
            .map(AlbumsToVerifyData)
            .switchMap {
                // retry(2) allows three attempts; onErrorReturn keeps a final failure from
                // reaching the outer switchMap, where it would end verifySubscription for good.
                apiService.radioDevsService.verifyPhoto(it)
                    .retry(2)
                    .take(1)
                    .onErrorReturn(ErrorToEmptyVerifyData)
            }
            .filter(HasStartDateFilter)
            .doOnNext {
                val dao = appDatabase.photoAlbumDao()
                val externalIds = it.externalIds
                val startDate = it.startDate

                // Delete the returned albums dated on or after the start date
                dao.database.assertNotSuspendingTransaction()
                val builder = StringBuilder()
                builder.append("DELETE FROM photo_albums WHERE external_id IN (")
                StringUtil.appendPlaceholders(builder, externalIds.size)
                // For three ids the SQL reads "IN (?,?,?) AND date >= DATE(?)".
                builder.append(") AND date >= DATE(").append("?").append(")")
                val statement = dao.database.compileStatement(builder.toString())
                // Ids take placeholders 1 to n in list order; for three ids they bind at 1, 2 and
                // 3, and the start date binds at 4.
                var index = 1
                for (id in externalIds) {
                    if (id == null) {
                        statement.bindNull(index)
                    } else {
                        statement.bindLong(index, id.toLong())
                    }
                    index++
                }
                val dateIndex = externalIds.size + 1
                if (startDate == null) {
                    statement.bindNull(dateIndex)
                } else {
                    statement.bindString(dateIndex, startDate)
                }
                // The delete runs in its own transaction; endTransaction in finally rolls back if
                // executeUpdateDelete throws.
                dao.database.beginTransaction()
                try {
                    statement.executeUpdateDelete()
                    dao.database.setTransactionSuccessful()
                } finally {
                    dao.database.endTransaction()
                }

                // Written only after a delete, so a pass that fails or is filtered out keeps the
                // old timestamp and the next trigger tries again.
                settings.prefs.edit().putLong(KEY_PHOTOS_VERIFIED_AT, System.currentTimeMillis()).apply()
            }

    init {
        // Subscribed before the refresh below, because a refresh pushes into verifyTrigger, a
        // PublishSubject that drops values sent before anyone subscribes.
        disposables.add(verifySubscription.subscribe())

        // A missing key reads as 0, which makes the delta the whole epoch time, so a first run
        // refreshes; otherwise, 5 hours since the last update exceeds the 4-hour interval and
        // refreshes, while 3 hours does not.
        val lastUpdateDelta = System.currentTimeMillis() - settings.prefs.getLong(KEY_PHOTOS_UPDATED_AT, 0)
        if (lastUpdateDelta > updateInterval) refreshAlbums()
    }

    fun refreshAlbums() {
        requestState.onNext(RequestStatus.STARTED)
        // If the first attempt and both retries fail, FAILED is reported and the error becomes an
        // empty list that NonEmptyListFilter drops, so neither SUCCEEDED nor the verify trigger
        // follows.
        disposables.add(apiService.radioDevsService.fetchPhotos()
            .subscribeOn(Schedulers.io())
            .retry(2)
            .take(1)
            .doOnError { requestState.onNext(RequestStatus.FAILED) }
            .onErrorReturn(ErrorToEmptyList)
            .filter(NonEmptyListFilter)
            .doOnNext { list ->
                if (list.isNotEmpty()) {
                    // Liked and new flags of every stored album are keyed by external id so the
                    // fresh list keeps them; seen albums must not turn new again.
                    val found = PhotoAlbumListQuery(appDatabase.photoAlbumDao(), RoomSQLiteQuery.acquire("SELECT * from photo_albums", 0)).call()
                        .associateBy { it.externalId }

                    // Albums count as new only when some were stored before
                    val dao = appDatabase.photoAlbumDao()
                    // Read before the upsert below, so a non-zero count means albums were stored
                    // before this refresh.
                    val countQuery = RoomSQLiteQuery.acquire("SELECT count(*) FROM photo_albums limit 1", 0)
                    dao.database.assertNotSuspendingTransaction()
                    val cursor = DBUtil.query(dao.database, countQuery, false, null)
                    val count = try {
                        if (cursor.moveToFirst()) cursor.getInt(0) else 0
                    } finally {
                        cursor.close()
                        countQuery.release()
                    }
                    // On an empty table every incoming album starts with isNew false, so a first
                    // load marks nothing as new; after that, albums not yet stored start as new.
                    val hasLastWeekData = count > 0

                    val usDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val domesticDateFormatter = SimpleDateFormat("dd.MM.yyyy", Locale.US)
                    list.forEach {
                        it.isNew = hasLastWeekData
                        it.formattedDate = it.date
                        // With a ParsePosition, a date not in yyyy-MM-dd form yields null instead
                        // of throwing and formattedDate keeps the raw string; a parsed date is
                        // rewritten as day.month.year.
                        val usFormattedDate = usDateFormat.parse(it.date, ParsePosition(0))
                        if (usFormattedDate != null) {
                            it.formattedDate = domesticDateFormatter.format(usFormattedDate)
                        }
                        // Stored albums override both defaults, so a like or a cleared new flag
                        // survives the upsert.
                        with(found[it.externalId]) {
                            if (this != null) {
                                it.isLiked = isLiked
                                it.isNew = isNew
                            }
                        }
                    }

                    // Do the upsert
                    appDatabase.photoAlbumDao().upsertAll(list)
                }

                // Reached only for a non-empty list, because empty ones are filtered out before
                // this step.
                settings.prefs.edit().putLong(KEY_PHOTOS_UPDATED_AT, System.currentTimeMillis()).apply()
                requestState.onNext(RequestStatus.SUCCEEDED)
            }
            .doOnNext {
                // Fired after the upsert, so the verify snapshot sees the fresh albums; the time
                // gate may still drop it.
                verifyTrigger.onNext(1)
            }
            .subscribe())
    }

    /**
     * Builds a deferred Single: nothing changes until it is subscribed, and the work runs on the
     * subscribing thread unless the caller sets a scheduler. The sign of incBy is passed along
     * with incBy itself.
     */
    fun incrementLikes(albumId: Int, incBy: Int): Single<Int> {
        return Single.fromCallable(
            UpdateLikedCall(appDatabase.photoAlbumDao(), incBy > 0, incBy, albumId)
        )
    }

    /**
     * Inserts synchronously on the calling thread.
     */
    fun saveStatistics(statistics: Statistics) {
        appDatabase.statisticsDao().insert(statistics)
    }

    /**
     * The stored album, emitted again on every change to the albums table.
     */
    fun getAlbum(albumId: Int): Observable<PhotoAlbum> {
        val dao = appDatabase.photoAlbumDao()
        // albumId is matched against external_id, the same key refreshAlbums merges on.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM photo_albums WHERE external_id = ?", 1)
        query.bindLong(1, albumId.toLong())
        return RxRoom.createObservable(dao.database, false, arrayOf("photo_albums"), PhotoAlbumQuery(dao, query))
    }

    /**
     * Clears the new flag and counts one view; runs when subscribed.
     */
    fun updateViews(albumId: Int): Single<Int> =
        Single.fromCallable(UpdateViewedCall(appDatabase.photoAlbumDao(), albumId))

    /**
     * Expects the list newest first, as the verify query orders by date DESC: last() gives the
     * oldest date for startDate and first() the newest for endDate, each suffixed with midnight
     * UTC. For a one-album list both dates are the same.
     */
    private object AlbumsToVerifyData: Function<List<PhotoAlbum>, VerifyData> {
        override fun apply(t: List<PhotoAlbum>): VerifyData {
            val verifyData = VerifyData()
            verifyData.startDate = "${t.last().date}T00:00:00Z"
            verifyData.endDate = "${t.first().date}T00:00:00Z"
            verifyData.externalIds = t.map { it.externalId }

            return verifyData
        }
    }

    private object NonEmptyAlbumsFilter: Predicate<List<PhotoAlbum>> {
        override fun test(t: List<PhotoAlbum>): Boolean {
            return t.isNotEmpty()
        }
    }

    private object NonEmptyListFilter: Predicate<List<PhotoAlbum>> {
        override fun test(t: List<PhotoAlbum>): Boolean {
            return t.isNotEmpty()
        }
    }

    /**
     * Lets a VerifyData through only when startDate is non-empty, because the delete binds that
     * date.
     */
    private object HasStartDateFilter: Predicate<VerifyData> {
        override fun test(t: VerifyData): Boolean {
            return t.startDate.isNotEmpty()
        }
    }

    private object ErrorToEmptyList: Function<Throwable, List<PhotoAlbum>> {
        override fun apply(t: Throwable): List<PhotoAlbum> {
            return listOf()
        }
    }

    companion object {
        private const val KEY_PHOTOS_VERIFIED_AT = "KEY_PHOTOS_VERIFIED_AT"
        private const val KEY_PHOTOS_UPDATED_AT = "KEY_PHOTOS_UPDATED_AT"

        /**
         * 4 hours, or 14,400,000 ms, the minimum age of the last refresh before construction
         * starts a new one.
         */
        val updateInterval = TimeUnit.HOURS.toMillis(4)
        /**
         * 24 hours, or 86,400,000 ms, the minimum gap between verify passes.
         */
        val verifyInterval = TimeUnit.HOURS.toMillis(24)
    }
}
