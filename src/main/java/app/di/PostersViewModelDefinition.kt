/*
 * Produces a PostersViewModel for Koin, taking its PosterRepository from the given scope; the
 * DefinitionParameters argument is never consulted.
 */
package app.di

import app.poster.details.PostersViewModel
import app.repository.PosterRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PostersViewModelDefinition : (Scope, DefinitionParameters) -> PostersViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PostersViewModel {
        return PostersViewModel(scope.get<PosterRepository>())
    }
}
