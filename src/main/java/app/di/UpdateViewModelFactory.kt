/*
 * Koin definition that builds an UpdateViewModel from the Android context and the SettingsStore in
 * the scope.
 */
package app.di

import app.repository.SettingsStore
import app.update.UpdateViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UpdateViewModelFactory : (Scope, DefinitionParameters) -> UpdateViewModel {

    /**
     * Builds a new UpdateViewModel on each call, and params is unused.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): UpdateViewModel {
        // androidContext throws if Koin was started without one, and get throws if SettingsStore
        // is unregistered.
        return UpdateViewModel(scope.androidContext(),
                scope.get(SettingsStore::class, null, null))
    }
}
