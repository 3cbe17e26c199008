package app.di

import app.network.ApiClient
import app.repository.PosterRepository
import app.repository.SettingsStore
import com.brasania.kissfm.db.AppDatabase

internal object AlbumRepositoryFactory : (y.a.c.m.a, y.a.c.j.a) -> PosterRepository {

    /**
     * Builds a new PosterRepository on each call from ApiClient, AppDatabase and SettingsStore,
     * and params is never read.
     */
    override fun invoke(scope: y.a.c.m.a, params: y.a.c.j.a): PosterRepository {
        return PosterRepository(scope.c(ApiClient::class, null, null),
                scope.c(AppDatabase::class, null, null),
                scope.c(SettingsStore::class, null, null))
    }
}
