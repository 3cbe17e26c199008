/*
 * Keeps the local news table in step with a remote news service, using RxJava pipelines over Room.
 * Construction subscribes the verify pipeline and, if the last successful refresh is older than
 * four hours, starts a refresh. refreshNews fetches the list, carries each stored item's liked,
 * new and view state onto the fetched copy, replaces the stored news, stamps the refresh time and
 * reports progress through requestState. It then fires refreshTrigger, which drives the verify
 * pipeline. When 24 hours have passed since the last completed verify, that pipeline sends the ids
 * and date range of the newest 50 stored items and deletes the ids the server returns.
 */
package app.repository

import androidx.room.RoomSQLiteQuery
import androidx.room.RxRoom
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.room.util.StringUtil
import app.dao.MarkNewsViewedTask
import app.dao.NewsListQuery
import app.dao.NewsQuery
import app.dao.UpdateNewsLikeTask
import app.network.ApiClient
import app.network.RequestStatus
import com.brasania.kissfm.db.AppDatabase
import com.brasania.kissfm.models.News
import com.brasania.kissfm.models.PartialNews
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

class NewsRepository(
        private val apiService: ApiClient,
        val appDatabase: AppDatabase,
        private val settings: SettingsStore
) {

    /**
     * Drops empty fetch results, including the empty list substituted on error, so nothing is
     * written and SUCCEEDED is not emitted.
     */
    object NonEmptyListFilter: Predicate<List<News>> {
        override fun test(t: List<News>) = t.isNotEmpty()
    }

    /**
     * Same test as NonEmptyListFilter; in the verify pipeline it keeps NewsToVerifyData from
     * calling first() or last() on an empty list.
     */
    object NonEmptyNewsFilter: Predicate<List<News>> {
        override fun test(t: List<News>) = t.isNotEmpty()
    }

    object EmptyListOnError: Function<Throwable, List<News>> {
        override fun apply(t: Throwable): List<News> = emptyList()
    }

    /**
     * Expects items newest first, as the verify query's date DESC gives. So the last item is the
     * oldest and sets startDate, and the first item sets endDate; a date string D becomes
     * "DT00:00:00Z".
     */
    object NewsToVerifyData: Function<List<News>, VerifyData> {
        override fun apply(t: List<News>): VerifyData {
            val verifyData = VerifyData()
            verifyData.startDate = "${t.last().date}T00:00:00Z"
            verifyData.endDate = "${t.first().date}T00:00:00Z"
            val externalIds = mutableListOf<Int>()
            t.forEach {externalIds.add(it.externalId)}
            verifyData.externalIds = externalIds
            return verifyData
        }
    }

    /**
     * Passes only replies with a non-empty startDate, so the delete below always has a lower date
     * bound.
     */
    object ValidVerifyDataFilter: Predicate<VerifyData> {
        override fun test(t: VerifyData): Boolean = t.startDate.isNotEmpty()
    }

    companion object {
        /**
         * Millisecond values: 4 hours is 14,400,000 and 24 hours is 86,400,000.
         */
        val UPDATE_INTERVAL = TimeUnit.HOURS.toMillis(4)
        val VERIFY_INTERVAL = TimeUnit.HOURS.toMillis(24)
    }

    val disposables = CompositeDisposable()
    /**
     * A BehaviorSubject, so a screen subscribing late still receives the latest status.
     */
    val requestState = BehaviorSubject.create<RequestStatus>()
    /**
     * A PublishSubject keeps nothing for later subscribers, so a trigger fired before
     * verifySubscription is subscribed would be lost.
     */
    private val refreshTrigger = PublishSubject.create<Int>()

    /**
     * A missing timestamp reads as 0, so the first trigger always passes the interval check.
     */
    private val verifySubscription: Observable<VerifyData> = refreshTrigger
            .filter {System.currentTimeMillis() - settings.prefs.getLong("KEY_NEWS_VERIFIED_AT", 0L) > VERIFY_INTERVAL}
            .subscribeOn(Schedulers.io())
            .flatMap {
                val newsDao = appDatabase.newsDao()
                val query = RoomSQLiteQuery.acquire("SELECT * from news ORDER BY date DESC LIMIT 50", 0)
                // A Room observable emits again on every change to the news table. take(1) turns
                // it into a single snapshot, so the delete below does not start another verify
                // pass. In the next flatMap, retry(2) allows three attempts before the error
                // becomes a value.
                RxRoom.createObservable(newsDao.database, false, arrayOf("news"), NewsListQuery(newsDao, query))
                        .take(1)
            }
            .filter(NonEmptyNewsFilter)
            .map(NewsToVerifyData)
            .flatMap {apiService.radioDevsService.verifyNews(it).retry(2).take(1).onErrorReturn(EmptyVerifyDataOnError)}
            .filter(ValidVerifyDataFilter)
            .doOnNext { vd ->
                val newsDao = appDatabase.newsDao()
                val externalIds = vd.externalIds
                val startDate = vd.startDate
                // Deletes the reported news dated on or after the start date
                newsDao.database.assertNotMainThread()
                // With three ids this builds "DELETE FROM news WHERE external_id IN (?,?,?) AND
                // date >= DATE(?)": ids bind to indexes 1 to 3 and the date binds to 4.
                val builder = StringBuilder()
                builder.append("DELETE FROM news WHERE external_id IN (")
                val size = externalIds.size
                StringUtil.appendPlaceholders(builder, size)
                val sql = builder.append(") AND date >= DATE(").append("?").append(")").toString()
                val statement = newsDao.database.compileStatement(sql)
                var index = 1
                for (externalId in externalIds) {
                    if (externalId == null) {
                        statement.bindNull(index)
                    } else {
                        statement.bindLong(index, externalId.toLong())
                    }
                    index++
                }
                // The date placeholder follows every id placeholder, so its index is size + 1.
                val dateIndex = size + 1
                if (startDate == null) {
                    statement.bindNull(dateIndex)
                } else {
                    statement.bindString(dateIndex, startDate)
                }
                // The delete runs inside a transaction, and endTransaction in finally rolls it
                // back if execution throws.
                newsDao.database.beginTransaction()
                try {
                    statement.executeUpdateDelete()
                    newsDao.database.setTransactionSuccessful()
                } finally {
                    newsDao.database.endTransaction()
                }
                // The timestamp is written only after a delete. An empty, failed or filtered reply
                // leaves the old value, so the next trigger tries again.
                settings.prefs.edit().putLong("KEY_NEWS_VERIFIED_AT", System.currentTimeMillis()).apply()
            }

    init {
        // Subscribes before refreshNews can fire refreshTrigger, so that emission reaches the
        // verify pipeline.
        disposables.add(verifySubscription.subscribe())
        // With no stored timestamp this reads 0, so the first launch always refreshes.
        if(System.currentTimeMillis() - settings.prefs.getLong("KEY_NEWS_UPDATED_AT", 0L) > UPDATE_INTERVAL)
            refreshNews()
    }

    fun refreshNews(){
        // Emitted on the caller's thread before the fetch starts.
        requestState.onNext(RequestStatus.STARTED)
        disposables.add(
                apiService.radioDevsService.fetchNews()
                        .subscribeOn(Schedulers.io())
                        .retry(2)
                        .take(1)
                        .doOnError { requestState.onNext(RequestStatus.FAILED) }
                        .onErrorReturn(EmptyListOnError)
                        .filter(NonEmptyListFilter)
                        .doOnNext { newsList ->
                            val newsDao = appDatabase.newsDao()
                            // Always true here, because NonEmptyListFilter already passed the
                            // list.
                            if (newsList.isNotEmpty()) {
                                // News already stored, whose local state is carried over; seen
                                // news must not turn new again
                                val statusQuery = RoomSQLiteQuery.acquire(
                                        "SELECT external_id, is_liked, is_new, views, likes FROM news",
                                        0)
                                newsDao.database.assertNotMainThread()
                                val statusCursor = DBUtil.query(newsDao.database, statusQuery, false, null)
                                // A snapshot of local per-item state, read before replaceAll
                                // overwrites the rows; the cursor and query are released even if a
                                // column lookup throws.
                                val oldNews = try {
                                    val externalIdColumn = CursorUtil.getColumnIndexOrThrow(statusCursor, "external_id")
                                    val isLikedColumn = CursorUtil.getColumnIndexOrThrow(statusCursor, "is_liked")
                                    val isNewColumn = CursorUtil.getColumnIndexOrThrow(statusCursor, "is_new")
                                    val viewsColumn = CursorUtil.getColumnIndexOrThrow(statusCursor, "views")
                                    val likesColumn = CursorUtil.getColumnIndexOrThrow(statusCursor, "likes")
                                    val partialNewsList = ArrayList<PartialNews>(statusCursor.count)
                                    while (statusCursor.moveToNext()) {
                                        val partialNews = PartialNews()
                                        partialNews.externalId = statusCursor.getInt(externalIdColumn)
                                        partialNews.isLiked = statusCursor.getInt(isLikedColumn) != 0
                                        partialNews.isNew = statusCursor.getInt(isNewColumn) != 0
                                        partialNews.views = statusCursor.getInt(viewsColumn)
                                        partialNews.likes = statusCursor.getInt(likesColumn)
                                        partialNewsList.add(partialNews)
                                    }
                                    partialNewsList
                                } finally {
                                    statusCursor.close()
                                    statusQuery.release()
                                }
                                // associateBy keeps the last row for a repeated externalId.
                                val oldNewsStatus = oldNews.associateBy { it.externalId }

                                // Whether the table held anything before this refresh decides how
                                // unseen items are flagged.
                                val countQuery = RoomSQLiteQuery.acquire("SELECT count(*) FROM news limit 1", 0)
                                newsDao.database.assertNotMainThread()
                                val countCursor = DBUtil.query(newsDao.database, countQuery, false, null)
                                val newsCount = try {
                                    if (countCursor.moveToFirst()) countCursor.getInt(0) else 0
                                } finally {
                                    countCursor.close()
                                    countQuery.release()
                                }
                                val hasData = newsCount > 0

                                // Reformats each yyyy-MM-dd date as dd.MM.yyyy. parse with a
                                // ParsePosition returns null rather than throwing, and then the
                                // raw date is kept.
                                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                                val sndSdf = SimpleDateFormat("dd.MM.yyyy", Locale.US)

                                newsList.forEach {
                                    it.formattedDate = it.date
                                    val date = sdf.parse(it.date, ParsePosition(0))
                                    if (date != null) {
                                        val newDate = sndSdf.format(date)
                                        it.formattedDate = newDate
                                    }
                                    // An item not stored before is new only when the table already
                                    // had data, so the first fill marks nothing as new.
                                    it.isNew = hasData
                                    // Stored state wins for isNew and isLiked. Views never go
                                    // below the local count, and a liked item shows at least one
                                    // like; for example, with local views 12 and fetched views 9,
                                    // the item keeps 12.
                                    if (oldNewsStatus[it.externalId] != null) {
                                        val old = oldNewsStatus[it.externalId]!!
                                        it.isNew = old.isNew
                                        it.isLiked = old.isLiked
                                        if (it.views < old.views) it.views = old.views
                                        if(it.isLiked && it.likes == 0) it.likes = 1
                                    }
                                }
                                // Writes the merged list in place of the stored news.
                                newsDao.replaceAll(newsList)
                            }

                            // Reached only for a non-empty fetch, so the four-hour timer restarts
                            // only after data was written.
                            settings.prefs.edit().putLong("KEY_NEWS_UPDATED_AT", System.currentTimeMillis()).apply()
                            requestState.onNext(RequestStatus.SUCCEEDED)
                        }
                        .doOnNext {refreshTrigger.onNext(1)}
                        .subscribe()
        )
    }

    /**
     * Runs when subscribed; incBy > 0 is passed as its own flag next to incBy.
     */
    fun incrementCounter(newsId: Int, incBy: Int): Single<Int> =
            Single.fromCallable(UpdateNewsLikeTask(appDatabase.newsDao(), incBy > 0, incBy, newsId))

    fun recordStatistics(statistics: Statistics){
        // Inserts synchronously on the caller's thread.
        appDatabase.statisticsDao().insert(statistics)
    }

    /**
     * One live query per news item, so screens showing the same item share it. Emptied when the
     * details screen is gone for good.
     */
    val cache = HashMap<Int, Observable<News>>()

    /**
     * The stored news item, emitted again on every change to the news table.
     */
    fun latestNews(externalId: Int): Observable<News> = cache.getOrPut(externalId) {
        // Runs once per externalId; later calls return the stored Observable, whose query stays
        // bound to that id.
        val newsDao = appDatabase.newsDao()
        val query = RoomSQLiteQuery.acquire("SELECT * FROM news WHERE external_id = ?", 1)
        query.bindLong(1, externalId.toLong())
        RxRoom.createObservable(newsDao.database, false, arrayOf("news"), NewsQuery(newsDao, query))
    }

    /**
     * Clears the new flag and counts one view; runs when subscribed.
     */
    fun markNewsViewed(newsId: Int): Single<Int> =
            Single.fromCallable(MarkNewsViewedTask(appDatabase.newsDao(), newsId))

}
