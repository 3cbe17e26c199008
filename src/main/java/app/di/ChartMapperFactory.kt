package app.di

import app.repository.VideosRepository
import app.videos.VideosViewModel

internal object ChartMapperFactory : (y.a.c.m.a, y.a.c.j.a) -> VideosViewModel {

    /**
     * Builds a new VideosViewModel on each call, and params is unused.
     */
    override fun invoke(scope: y.a.c.m.a, params: y.a.c.j.a): VideosViewModel {
        val repository: VideosRepository = scope.c(VideosRepository::class, null, null)
        return VideosViewModel(repository)
    }
}
