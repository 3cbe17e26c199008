/*
 * Koin definition that builds a StationRepository from the ApiClient and SettingsStore resolved in
 * the given scope. Unlike the other repositories it takes no database, and the parameters are
 * ignored.
 */
package app.di

import app.network.ApiClient
import app.repository.SettingsStore
import app.repository.StationRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object StationRepositoryFactory : (Scope, DefinitionParameters) -> StationRepository {

    override fun invoke(scope: Scope, params: DefinitionParameters): StationRepository {
        return StationRepository(scope.get(ApiClient::class, null, null),
                scope.get(SettingsStore::class, null, null))
    }
}
