package app.di

import app.ralvonex.RalvoNexViewModel
import app.repository.PlayerController
import app.repository.SongRepository

internal object PlayerControllerFactory : (y.a.c.m.a, y.a.c.j.a) -> RalvoNexViewModel {

    /**
     * Builds a new RalvoNexViewModel on each call from SongRepository and PlayerController, and
     * params is unused.
     */
    override fun invoke(scope: y.a.c.m.a, params: y.a.c.j.a): RalvoNexViewModel {
        return RalvoNexViewModel(scope.c(SongRepository::class, null, null),
                scope.c(PlayerController::class, null, null))
    }
}
