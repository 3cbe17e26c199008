/*
 * Koin definition that builds a SettingsStore from the Android context held by the scope. The
 * definition parameters are ignored.
 */
package app.di

import app.repository.SettingsStore
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SettingsStoreFactory : (Scope, DefinitionParameters) -> SettingsStore {

    override fun invoke(scope: Scope, params: DefinitionParameters): SettingsStore {
        return SettingsStore(scope.androidContext())
    }
}
