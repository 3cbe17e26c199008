/*
 * Koin definition that builds a ChartRepository from the ApiClient, AppDatabase and SettingsStore
 * resolved in the given scope, with no qualifier. The definition parameters passed in are ignored.
 */
package app.di

import app.network.ApiClient
import app.repository.ChartRepository
import app.repository.SettingsStore
import com.brasania.kissfm.db.AppDatabase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ChartRepositoryFactory : (Scope, DefinitionParameters) -> ChartRepository {

    override fun invoke(scope: Scope, params: DefinitionParameters): ChartRepository {
        return ChartRepository(scope.get(ApiClient::class, null, null),
                scope.get(AppDatabase::class, null, null),
                scope.get(SettingsStore::class, null, null))
    }
}
