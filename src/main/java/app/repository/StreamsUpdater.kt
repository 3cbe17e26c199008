/*
 * On construction, fetches the settings from the server again when KEY_STREAMS_UPDATED_AT is more
 * than four hours old, and passes a non-empty result to SettingsSyncConsumer.
 */
package app.repository

import app.network.ApiClient
import com.brasania.kissfm.db.AppDatabase
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class StreamsUpdater(
    val apiService: ApiClient,
    val appDatabase: AppDatabase,
    val settingsRep: SettingsStore,
) {
    companion object {
        val CACHE_DURATION_MS = TimeUnit.HOURS.toMillis(4)
    }

    init {
        val lastUpdated = settingsRep.prefs.getLong(SettingsStore.KEY_STREAMS_UPDATED_AT, 0L)
        // The age is checked only once per instance, here in init; a missing stamp reads as 0 and
        // always fetches. The fetch gets four attempts before EmptySettingsFallback replaces the
        // error.
        if (System.currentTimeMillis() - lastUpdated > CACHE_DURATION_MS) {
            apiService.radioDevsService.fetchSettings()
                .subscribeOn(Schedulers.io())
                .retry(3L)
                .take(1L)
                .onErrorReturn(EmptySettingsFallback)
                .filter(StreamsNotEmptyFilter)
                .doOnNext(SettingsSyncConsumer(this))
                .subscribe()
        }
    }
}
