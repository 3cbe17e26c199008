package app.di

import app.network.ApiClient
import app.repository.SettingsStore
import app.repository.VideosRepository
import com.brasania.kissfm.db.AppDatabase

internal object ChartRepositoryFactory : (y.a.c.m.a, y.a.c.j.a) -> VideosRepository {

    /**
     * Builds a new VideosRepository on each call from ApiClient, AppDatabase and SettingsStore,
     * and params is never read.
     */
    override fun invoke(scope: y.a.c.m.a, params: y.a.c.j.a): VideosRepository {
        return VideosRepository(scope.c(ApiClient::class, null, null),
                scope.c(AppDatabase::class, null, null),
                scope.c(SettingsStore::class, null, null))
    }
}
