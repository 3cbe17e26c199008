package app.di

import app.migration.MigrationViewModel
import com.brasania.kissfm.db.AppDatabase

internal object LocalCacheSourceFactory : (y.a.c.m.a, y.a.c.j.a) -> MigrationViewModel {

    /**
     * Builds a new MigrationViewModel on each call, and params is unused.
     */
    override fun invoke(scope: y.a.c.m.a, params: y.a.c.j.a): MigrationViewModel {
        return MigrationViewModel(
                u.a0.o.b.y0.m.p1.c.d(scope),
                scope.c(AppDatabase::class, null, null))
    }
}
