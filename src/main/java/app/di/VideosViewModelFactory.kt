/*
 * Koin definition that builds a VideosViewModel around the VideosRepository resolved in the given
 * scope. The definition parameters are ignored.
 */
package app.di

import app.repository.VideosRepository
import app.videos.VideosViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object VideosViewModelFactory : (Scope, DefinitionParameters) -> VideosViewModel {

    override fun invoke(scope: Scope, params: DefinitionParameters): VideosViewModel {
        return VideosViewModel(scope.get(VideosRepository::class, null, null))
    }
}
