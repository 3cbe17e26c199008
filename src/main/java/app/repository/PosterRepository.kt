/*
 * Keeps the local poster store in step with the remote poster list and reports each fetch through
 * requestState. On construction it reads the last update time from preferences and refreshes when
 * more than four hours have passed. A refresh runs on the io scheduler. It merges the stored liked
 * and new flags into the fetched posters, reformats their dates, saves them and records the time.
 * A failure emits FAILED. Like counts and statistics go straight to the database.
 */
package app.repository

import app.dao.PostersDatabaseHolder
import app.dao.UpdatePosterLikeCountTask
import app.network.ApiClient
import app.network.RequestStatus
import com.brasania.kissfm.db.AppDatabase
import com.brasania.kissfm.models.Poster
import com.brasania.kissfm.models.Statistics
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

class PosterRepository(
    val apiService: ApiClient,
    val appDatabase: AppDatabase,
    val settings: SettingsStore
) {

    companion object {
        /**
         * Four hours, which is 14,400,000 ms.
         */
        val updateIntervalMillis = TimeUnit.HOURS.toMillis(4)
    }

    /**
     * Has no initial value. Each refresh emits STARTED, then SUCCEEDED or FAILED.
     */
    val requestState: BehaviorSubject<RequestStatus> = BehaviorSubject.create()

    init {
        val lastUpdated = settings.prefs.getLong("KEY_POSTERS_UPDATED_AT", 0)
        // The default of 0 makes the first launch always refresh. If the last update was 3 hours
        // ago, nothing is fetched.
        val needUpdate = System.currentTimeMillis() - lastUpdated > updateIntervalMillis
        if (needUpdate) refreshPosters()
    }

    fun refreshPosters() {
        requestState.onNext(RequestStatus.STARTED)
        // retry(2) allows three attempts in total, and take(1) keeps only the first list.
        apiService.radioDevsService
            .fetchPosters()
            .subscribeOn(Schedulers.io())
            .retry(2)
            .take(1)
            // Stored ahead of the error fallback, so a failed request ends at FAILED and its empty
            // fallback list is not taken for an empty result.
            .doOnNext(::storePosters)
            .doOnError { requestState.onNext(RequestStatus.FAILED) }
            .onErrorReturn(EmptyListOnError::emptyListOnError)
            .subscribe()
    }

    private fun storePosters(posters: List<Poster>) {
        // An empty list counts as success but leaves the stored posters and the timestamp
        // unchanged.
        if (posters.isEmpty()) {
            requestState.onNext(RequestStatus.SUCCEEDED)
            return
        }

        val posterRep = PostersDatabaseHolder(appDatabase.posterDao())
        // Both formatters are created per call, so no instance is shared between refreshes.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val formattedDateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.US)

        // Flags are keyed by externalId. With duplicate ids, associateBy keeps the last one.
        val existedPosters = posterRep
            .fetchLikedAndNewFlags()
            .associateBy { it.externalId }

        // Checked before storing, so on the first load nothing is marked new.
        val alreadyPullPosters = posterRep.hasPosters()
        for (poster in posters) {
            // A poster not stored before is new, unless this is the first load. Stored posters
            // keep their own flags below.
            poster.isNew = alreadyPullPosters
            existedPosters[poster.externalId]
                ?.also { poster.isNew = it.isNew }
                ?.also { poster.isLiked = it.isLiked }

            poster.formattedDate = poster.date
            // parse with a ParsePosition returns null on failure instead of throwing. An
            // unparsable date keeps its raw text, while a yyyy-MM-dd date becomes dd.MM.yyyy.
            val date = dateFormat.parse(poster.date, ParsePosition(0))
            if (date != null) {
                poster.formattedDate = formattedDateFormat.format(date)
            }
        }

        posterRep.storePosters(posters)
        // Written only after storing, so a failed or interrupted refresh is attempted again on the
        // next construction.
        settings.prefs.edit().putLong("KEY_POSTERS_UPDATED_AT", System.currentTimeMillis()).apply()
        requestState.onNext(RequestStatus.SUCCEEDED)
    }

    fun incrementCounter(posterId: Int, incBy: Int): Maybe<Int> {
        val rep = appDatabase.posterDao()
        // incBy of zero or less passes false. Maybe.fromCallable defers the update until
        // subscribed.
        return UpdatePosterLikeCountTask(rep, incBy > 0, incBy, posterId)
            .let { Maybe.fromCallable(it) }
    }

    fun saveStatistics(statistics: Statistics) {
        appDatabase.statisticsDao().insert(statistics)
    }

    object EmptyListOnError {

        /**
         * The throwable is ignored.
         */
        fun emptyListOnError(throwable: Throwable): List<Poster> {
            return emptyList()
        }

    }
}
