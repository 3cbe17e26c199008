package app.di

import android.content.Context
import androidx.room.Room
import app.model.migrations.ThumbColorMigrations
import com.brasania.kissfm.db.AppDatabase

internal object DatabaseFactory : (y.a.c.m.a, y.a.c.j.a) -> AppDatabase {

    override fun invoke(scope: y.a.c.m.a, params: y.a.c.j.a): AppDatabase {
        val context: Context = u.a0.o.b.y0.m.p1.c.d(scope)
        // Only the 4-to-5 upgrade keeps data. Any other missing migration path makes Room drop and
        // recreate the tables, losing stored rows.
        return Room.databaseBuilder(context,
                AppDatabase::class.java,
                "kissfm.db")
                    .addMigrations(ThumbColorMigrations.MIGRATION_4_5)
                    .fallbackToDestructiveMigration()
                    .build()
    }
}
