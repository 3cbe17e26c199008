package app.di

import android.content.Context
import app.poster.details.PosterDetailsViewModel
import app.repository.PosterRepository

internal object FileStorageFactory : (y.a.c.m.a, y.a.c.j.a) -> PosterDetailsViewModel {

    /**
     * Builds a new PosterDetailsViewModel on each call, and params is never read.
     */
    override fun invoke(scope: y.a.c.m.a, params: y.a.c.j.a): PosterDetailsViewModel {
        return PosterDetailsViewModel(scope.c(Context::class, null, null),
                scope.c(PosterRepository::class, null, null))
    }
}
