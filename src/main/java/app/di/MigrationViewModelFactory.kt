/*
 * Koin definition that builds a MigrationViewModel from the Android context and the AppDatabase
 * resolved in the scope.
 */
package app.di

import app.migration.MigrationViewModel
import com.brasania.kissfm.db.AppDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MigrationViewModelFactory : (Scope, DefinitionParameters) -> MigrationViewModel {

    /**
     * Builds a new MigrationViewModel on each call, and params is unused.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): MigrationViewModel {
        // Each call throws if the scope has no Android context or AppDatabase.
        return MigrationViewModel(
                scope.androidContext(),
                scope.get(AppDatabase::class, null, null))
    }
}
