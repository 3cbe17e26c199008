/*
 * Koin definition whose every call creates a new PlayerCommander with no dependencies. The scope
 * and parameters are unused.
 */
package app.di

import app.media.session.PlayerCommander
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PlayerCommanderFactory : (Scope, DefinitionParameters) -> PlayerCommander {

    override fun invoke(scope: Scope, params: DefinitionParameters): PlayerCommander {
        return PlayerCommander()
    }
}
