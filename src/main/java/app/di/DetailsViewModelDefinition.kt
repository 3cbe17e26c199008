/*
 * Builds a DetailsViewModel for Koin from the PhotoRepository resolved in the calling scope; the
 * definition parameters are ignored.
 */
package app.di

import app.photo.details.DetailsViewModel
import app.repository.PhotoRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object DetailsViewModelDefinition : (Scope, DefinitionParameters) -> DetailsViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): DetailsViewModel {
        return DetailsViewModel(scope.get<PhotoRepository>())
    }
}
