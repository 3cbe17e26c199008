package app.di

import app.network.ApiClient
import app.repository.ChartRepository
import app.repository.SettingsStore
import com.brasania.kissfm.db.AppDatabase

internal object VideoRepositoryFactory : (y.a.c.m.a, y.a.c.j.a) -> ChartRepository {

    /**
     * Builds a new ChartRepository on each call from ApiClient, AppDatabase and SettingsStore, and
     * params is never read.
     */
    override fun invoke(scope: y.a.c.m.a, params: y.a.c.j.a): ChartRepository {
        return ChartRepository(scope.c(ApiClient::class, null, null),
                scope.c(AppDatabase::class, null, null),
                scope.c(SettingsStore::class, null, null))
    }
}
