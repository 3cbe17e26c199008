/*
 * Koin definition that resolves PhotoRepository from the scope and hands it to a new
 * PhotosViewModel; parameters passed at injection are ignored.
 */
package app.di

import app.photos.ui.PhotosViewModel
import app.repository.PhotoRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PhotosViewModelDefinition : (Scope, DefinitionParameters) -> PhotosViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PhotosViewModel {
        return PhotosViewModel(scope.get<PhotoRepository>())
    }
}
