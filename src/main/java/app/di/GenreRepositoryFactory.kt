package app.di

import app.network.ApiClient
import app.repository.StatisticsReporter
import com.brasania.kissfm.db.AppDatabase

internal object GenreRepositoryFactory : (y.a.c.m.a, y.a.c.j.a) -> StatisticsReporter {

    /**
     * Builds a StatisticsReporter from ApiClient and AppDatabase only, and params is never read.
     */
    override fun invoke(scope: y.a.c.m.a, params: y.a.c.j.a): StatisticsReporter {
        return StatisticsReporter(scope.c(ApiClient::class, null, null),
                scope.c(AppDatabase::class, null, null))
    }
}
