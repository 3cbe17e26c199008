/*
 * Koin definition that builds a PosterDetailsViewModel from a Context and a PosterRepository, both
 * resolved from the scope.
 */
package app.di

import android.content.Context
import app.poster.details.PosterDetailsViewModel
import app.repository.PosterRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PosterDetailsViewModelFactory : (Scope, DefinitionParameters) -> PosterDetailsViewModel {

    /**
     * Builds a new PosterDetailsViewModel on each call, and params is never read.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): PosterDetailsViewModel {
        // Context is resolved as an ordinary binding rather than through androidContext, so a
        // Context definition must exist or get throws.
        return PosterDetailsViewModel(scope.get(Context::class, null, null),
                scope.get(PosterRepository::class, null, null))
    }
}
