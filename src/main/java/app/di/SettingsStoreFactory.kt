package app.di

import app.repository.SettingsStore
import app.update.UpdateViewModel

internal object SettingsStoreFactory : (y.a.c.m.a, y.a.c.j.a) -> UpdateViewModel {

    /**
     * Builds a new UpdateViewModel on each call, and params is unused.
     */
    override fun invoke(scope: y.a.c.m.a, params: y.a.c.j.a): UpdateViewModel {
        return UpdateViewModel(u.a0.o.b.y0.m.p1.c.d(scope),
                scope.c(SettingsStore::class, null, null))
    }
}
