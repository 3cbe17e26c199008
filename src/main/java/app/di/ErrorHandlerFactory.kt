package app.di

import app.media.session.PlayerCommander

internal object ErrorHandlerFactory : (y.a.c.m.a, y.a.c.j.a) -> PlayerCommander {

    /**
     * Reads neither scope nor params, and each call returns a new PlayerCommander.
     */
    override fun invoke(scope: y.a.c.m.a, params: y.a.c.j.a): PlayerCommander {
        return PlayerCommander()
    }
}
