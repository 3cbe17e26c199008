/*
 * Koin definition that opens the app's Room database in the Android context held by the scope.
 */
package app.di

import android.content.Context
import androidx.room.Room
import app.model.migrations.ThumbColorMigrations
import com.brasania.kissfm.db.AppDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DatabaseFactory : (Scope, DefinitionParameters) -> AppDatabase {

    override fun invoke(scope: Scope, params: DefinitionParameters): AppDatabase {
        val context: Context = scope.androidContext()
        // Version 4 to 5 goes through the explicit migration. Any other version gap with no
        // registered migration drops and recreates the tables, losing stored data.
        return Room.databaseBuilder(context,
                AppDatabase::class.java,
                "kissfm.db")
                    .addMigrations(ThumbColorMigrations.MIGRATION_4_5)
                    .fallbackToDestructiveMigration()
                    .build()
    }
}
