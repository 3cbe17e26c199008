package app.di

import app.network.ApiClient
import app.repository.SettingsStore
import app.repository.StationRepository

internal object ContentRepositoryFactory : (y.a.c.m.a, y.a.c.j.a) -> StationRepository {

    /**
     * Builds a new StationRepository on each call, and params is never read.
     */
    override fun invoke(scope: y.a.c.m.a, params: y.a.c.j.a): StationRepository {
        return StationRepository(scope.c(ApiClient::class, null, null),
                scope.c(SettingsStore::class, null, null))
    }
}
