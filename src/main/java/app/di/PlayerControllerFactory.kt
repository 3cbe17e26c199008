package app.di

import app.ralvonex.RalvoNexViewModel
import app.repository.PlayerController
import app.repository.SongRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PlayerControllerFactory : (Scope, DefinitionParameters) -> RalvoNexViewModel {

    /**
     * Builds a new RalvoNexViewModel on each call from SongRepository and PlayerController, and
     * params is unused.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): RalvoNexViewModel {
        return RalvoNexViewModel(scope.get(SongRepository::class, null, null),
                scope.get(PlayerController::class, null, null))
    }
}
