package app.di

import app.network.ApiClient
import app.repository.PodcastRepository
import app.repository.SettingsStore
import com.brasania.kissfm.db.AppDatabase

internal object PodcastRepositoryFactory : (y.a.c.m.a, y.a.c.j.a) -> PodcastRepository {

    /**
     * Builds a new PodcastRepository on each call from ApiClient, AppDatabase and SettingsStore,
     * and params is never read.
     */
    override fun invoke(scope: y.a.c.m.a, params: y.a.c.j.a): PodcastRepository {
        return PodcastRepository(scope.c(ApiClient::class, null, null),
                scope.c(AppDatabase::class, null, null),
                scope.c(SettingsStore::class, null, null))
    }
}
