/*
 * Keeps a local podcast table in step with the server and serves paged, filtered views of it. A
 * refresh fetches the server list, merges local-only fields into it, writes it, reports progress
 * on statusObservable and then fires updateTrigger. That trigger drives a verify pipeline. At most
 * once per verify interval, it sends the latest network podcasts to the verify endpoint and
 * deletes the returned external ids. Both pipelines run on the io scheduler and are held in the
 * shared disposables. Setting a new SearchQuery on queryScopeSubject rebuilds the SQL behind
 * queryScopeObservable.
 */
package app.repository

import androidx.paging.PagedList
import androidx.paging.toObservable
import androidx.sqlite.db.SimpleSQLiteQuery
import app.dao.SearchQuery
import app.network.ApiClient
import app.network.RequestStatus
import app.util.MessageUtils
import com.brasania.kissfm.db.AppDatabase
import com.brasania.kissfm.models.Podcast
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
import java.util.concurrent.TimeUnit

class PodcastRepository(
    private val apiService: ApiClient,
    internal val appDatabase: AppDatabase,
    private val settings: SettingsStore
) {
    /**
     * Holds the verify pipeline and every refresh subscription, so disposing it stops background
     * work started here.
     */
    val disposables = CompositeDisposable()
    /**
     * Receives STARTED when a refresh begins, then FAILED after the retries are spent or SUCCEEDED
     * once a non-empty list is written; late subscribers get the latest value.
     */
    val statusObservable = BehaviorSubject.create<RequestStatus>()
    private val verifyPipeline: Observable<VerifyData>
    /**
     * Only the emission matters, not its value; refresh pushes one after each successful non-empty
     * fetch.
     */
    private val updateTrigger = PublishSubject.create<Int>()
    /**
     * Seeded so queryScopeObservable emits a default query as soon as it is subscribed.
     */
    val queryScopeSubject = BehaviorSubject.create<SearchQuery>().apply { onNext(SearchQuery()) }

    /**
     * Each SearchQuery is turned into a parameterised query, and its paged result is emitted in
     * pages of 50.
     */
    val queryScopeObservable: Observable<PagedList<Podcast>> = queryScopeSubject
            .subscribeOn(Schedulers.io())
            .flatMap { builder ->
                val args = ArrayList<Any>()
                // The filter's ordinal selects the extra condition: all, downloaded or liked podcasts
                val condition = when (builder.scope.ordinal) {
                    // Example: scope ordinal 1 with a non-empty query gives "SELECT * FROM
                    // podcasts WHERE state = ? AND (LOWER(name) LIKE ? OR LOWER(artist) LIKE ?)
                    // ORDER BY date_ts DESC" with args [DOWNLOADED, pattern, pattern]; an ordinal
                    // above 2 throws and ends the stream.
                    0 -> ""
                    1 -> {
                        args.add(Podcast.State.DOWNLOADED.toString())
                        "state = ?"
                    }
                    2 -> {
                        args.add(1)
                        "is_liked = ?"
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                var query = "SELECT * FROM podcasts"
                var hasWhere = false
                if (condition.isNotEmpty()) {
                    query = "SELECT * FROM podcasts WHERE $condition"
                    hasWhere = true
                }
                // The args are appended in the same order as the placeholders, which is required
                // for positional binding.
                if (builder.query.isNotEmpty()) {
                    query = query + (if (hasWhere) " AND " else " WHERE ") + " (LOWER(name) LIKE ? OR LOWER(artist) LIKE ?)"
                    args.add(builder.toLikePattern())
                    args.add(builder.toLikePattern())
                }
                query += " ORDER BY date_ts DESC"
                MessageUtils.log("aa", "query [$query]")
                // SimpleSQLiteQuery binds the args as parameters, so the search text is never
                // spliced into the SQL string.
                appDatabase.podcastDao().getPodcastsByQuery(SimpleSQLiteQuery(query, args.toArray()))
                        .toObservable(50)
            }

    init {
        verifyPipeline = updateTrigger
                .filter {
                    // A missing timestamp reads as 0, so the first trigger after install passes
                    // this check.
                    val lastTime = settings.prefs.getLong("KEY_PODCAST_VERIFIED_AT", 0L)
                    (System.currentTimeMillis() - lastTime) > VERIFY_INTERVAL_MS
                }
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // take(1) uses a single snapshot of the DAO stream for each trigger instead of
                    // staying subscribed.
                    appDatabase.podcastDao().getLatestNetworkPodcasts()
                            .take(1)
                }
                .filter { it.isNotEmpty() }
                .map(PodcastsToVerifyData())
                .flatMap {
                    // retry(2) allows up to three attempts; after that, the fallback VerifyData
                    // goes on only if its startDate is non-empty.
                    apiService.radioDevsService.verifyPodcast(it)
                            .retry(2)
                            .take(1)
                            .onErrorReturn(ErrorToVerifyData())
                }
                .filter(HasStartDateFilter())
                .doOnNext {
                    val ids = it.externalIds.toString()
                    MessageUtils.log("kiss/PodcastRepository", ids)
                    // The verify time is stamped only after a response passes the filter, so a
                    // failed verification is tried again on the next trigger.
                    appDatabase.podcastDao().deleteOfExternalIds(it.externalIds)
                    settings.prefs.edit().putLong("KEY_PODCAST_VERIFIED_AT", System.currentTimeMillis()).apply()
                }
        // The pipeline is subscribed before refresh can run below. The trigger is a
        // PublishSubject, so an emission sent before this subscription would be lost.
        disposables.add(verifyPipeline.subscribe())

        // Example: a last update 5 hours ago exceeds the 4-hour interval, so a refresh starts at
        // construction.
        if ((System.currentTimeMillis() - settings.prefs.getLong("KEY_PODCASTS_UPDATED_AT", 0L)) > UPDATE_INTERVAL_MS) {
            refresh()
        }
    }

    /**
     * Each call adds its own subscription, so calls made close together can overlap. On error, the
     * empty fallback list is filtered out, so neither SUCCEEDED, the timestamp nor the verify
     * trigger follows.
     */
    fun refresh() {
        statusObservable.onNext(RequestStatus.STARTED)
        disposables.add(apiService.radioDevsService.fetchPodcasts()
                                .subscribeOn(Schedulers.io())
                                .retry(2)
                                .take(1)
                                .doOnError({statusObservable.onNext(RequestStatus.FAILED)})
                                .onErrorReturn(ErrorToEmptyList())
                                .filter(NonEmptyListFilter())
                                .doOnNext { podcasts ->
                                    if (podcasts.isNotEmpty()) {
                                        // With associateBy, if stored rows share an externalId,
                                        // the last one wins.
                                        val storedByExternalId = appDatabase.podcastDao().getAll().associateBy { it.externalId }
                                        // New podcasts are only marked as new when the database already holds podcasts
                                        val markAsNew = appDatabase.podcastDao().getCount() > 0
                                        // Keyed by externalId, so duplicate server entries
                                        // collapse to the last one; stored rows absent from the
                                        // response are not in this list.
                                        val podcastsForUpdate = HashMap<Int, Podcast>()
                                        for (podcast in podcasts) {
                                            val externalId = podcast.externalId
                                            val existing = storedByExternalId[podcast.externalId]
                                            if (existing == null) {
                                                podcast.isNew = markAsNew
                                            } else {
                                                // The local download, like and new-flag values are
                                                // carried over onto the server copy, which then
                                                // replaces the stored row.
                                                podcast.isNew = existing.isNew
                                                podcast.path = existing.path
                                                podcast.downloadId = existing.downloadId
                                                podcast.duration = existing.duration
                                                podcast.state = existing.state
                                                podcast.size = existing.size
                                                podcast.isLiked = existing.isLiked
                                            }
                                            podcastsForUpdate[externalId] = podcast
                                        }
                                        appDatabase.podcastDao().updateAll(podcastsForUpdate.values.toList())
                                    }
                                    statusObservable.onNext(RequestStatus.SUCCEEDED)
                                    settings.prefs.edit().putLong("KEY_PODCASTS_UPDATED_AT", System.currentTimeMillis()).apply()
                                }
                                .doOnNext { updateTrigger.onNext(1) }
                                .subscribe())
    }

    /**
     * The sign of value sets the boolean flag and the raw value is passed too; for example, 1
     * gives (true, 1) and 0 gives (false, 0).
     */
    fun updateLiked(externalId: Int, value: Int): Single<Int> {
        return appDatabase.podcastDao().updateLiked(value > 0, value, externalId)
    }

    /**
     * The insert runs synchronously on the caller's thread.
     */
    fun sendStatistics(statistics: Statistics) {
        appDatabase.statisticsDao().insert(statistics)
    }

    class ErrorToVerifyData : Function<Throwable, VerifyData> {
        override fun apply(it: Throwable): VerifyData {
            return VerifyData()
        }
    }

    /**
     * The date range runs from the first podcast's date to the last one's, each with a midnight
     * UTC suffix; ids are de-duplicated.
     */
    class PodcastsToVerifyData : Function<List<Podcast>, VerifyData> {
        override fun apply(podcasts: List<Podcast>): VerifyData {
            val vd = VerifyData()
            vd.startDate = podcasts.first().dateIsoStrLong + "T00:00:00Z"
            vd.endDate =  podcasts.last().dateIsoStrLong + "T00:00:00Z"
            vd.externalIds = podcasts.map { it.externalId }.distinct()
            return vd
        }
    }

    /**
     * Drops the fallback produced on error, as well as any response that has no start date.
     */
    class HasStartDateFilter : Predicate<VerifyData> {
        override fun test(vd: VerifyData): Boolean {
            return vd.startDate.isNotEmpty()
        }
    }

    class NonEmptyListFilter : Predicate<List<Podcast>> {
        override fun test(t: List<Podcast>): Boolean {
            return t.isNotEmpty()
        }
    }

    class ErrorToEmptyList : Function<Throwable, List<Podcast>> {
        override fun apply(t: Throwable): List<Podcast> {
            return listOf()
        }
    }

    companion object {
        /**
         * 4 hours is 14,400,000 ms, and it gates the refresh at construction.
         */
        val UPDATE_INTERVAL_MS = TimeUnit.HOURS.toMillis(4)
        /**
         * 24 hours is 86,400,000 ms, and it gates how often a trigger can reach the verify
         * endpoint.
         */
        val VERIFY_INTERVAL_MS = TimeUnit.HOURS.toMillis(24)
        val INITIAL_STATE = 0
    }
}
