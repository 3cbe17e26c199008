/*
 * Koin definition that builds a StreamsUpdater from the ApiClient, AppDatabase and SettingsStore
 * resolved in the given scope, with no qualifier. The definition parameters passed in are ignored.
 */
package app.di

import app.network.ApiClient
import app.repository.SettingsStore
import app.repository.StreamsUpdater
import com.brasania.kissfm.db.AppDatabase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object StreamsUpdaterFactory : (Scope, DefinitionParameters) -> StreamsUpdater {

    override fun invoke(scope: Scope, params: DefinitionParameters): StreamsUpdater {
        return StreamsUpdater(scope.get(ApiClient::class, null, null),
                scope.get(AppDatabase::class, null, null),
                scope.get(SettingsStore::class, null, null))
    }
}
