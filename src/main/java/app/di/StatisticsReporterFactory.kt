/*
 * Koin definition that builds a StatisticsReporter from the ApiClient and AppDatabase resolved in
 * the given scope, with no qualifier. The definition parameters are ignored.
 */
package app.di

import app.network.ApiClient
import app.repository.StatisticsReporter
import com.brasania.kissfm.db.AppDatabase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object StatisticsReporterFactory : (Scope, DefinitionParameters) -> StatisticsReporter {

    override fun invoke(scope: Scope, params: DefinitionParameters): StatisticsReporter {
        return StatisticsReporter(scope.get(ApiClient::class, null, null),
                scope.get(AppDatabase::class, null, null))
    }
}
