/*
 * Koin definition that builds a KissOneViewModel from the SongRepository and PlayerController
 * resolved in the given scope. The definition parameters are ignored.
 */
package app.di

import app.kissone.KissOneViewModel
import app.repository.PlayerController
import app.repository.SongRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object KissOneViewModelFactory : (Scope, DefinitionParameters) -> KissOneViewModel {

    override fun invoke(scope: Scope, params: DefinitionParameters): KissOneViewModel {
        return KissOneViewModel(scope.get(SongRepository::class, null, null),
                scope.get(PlayerController::class, null, null))
    }
}
