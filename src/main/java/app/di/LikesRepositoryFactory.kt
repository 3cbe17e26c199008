package app.di

import app.network.ApiClient
import app.repository.ScheduleRepository
import app.repository.SettingsStore
import com.brasania.kissfm.db.AppDatabase

internal object LikesRepositoryFactory : (y.a.c.m.a, y.a.c.j.a) -> ScheduleRepository {

    /**
     * Builds a new ScheduleRepository on each call from ApiClient, AppDatabase and SettingsStore,
     * and params is never read.
     */
    override fun invoke(scope: y.a.c.m.a, params: y.a.c.j.a): ScheduleRepository {
        return ScheduleRepository(scope.c(ApiClient::class, null, null),
                scope.c(AppDatabase::class, null, null),
                scope.c(SettingsStore::class, null, null))
    }
}
