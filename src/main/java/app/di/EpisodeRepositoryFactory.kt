package app.di

import app.network.ApiClient
import app.repository.SettingsStore
import app.repository.StreamsUpdater
import com.brasania.kissfm.db.AppDatabase

internal object EpisodeRepositoryFactory : (y.a.c.m.a, y.a.c.j.a) -> StreamsUpdater {

    /**
     * Builds a new StreamsUpdater on each call from ApiClient, AppDatabase and SettingsStore, and
     * params is never read.
     */
    override fun invoke(scope: y.a.c.m.a, params: y.a.c.j.a): StreamsUpdater {
        return StreamsUpdater(scope.c(ApiClient::class, null, null),
                scope.c(AppDatabase::class, null, null),
                scope.c(SettingsStore::class, null, null))
    }
}
