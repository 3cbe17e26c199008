/*
 * Room schema migration from version 4 to 5 that adds a thumb_color text column to the
 * photo_albums, videos and news tables.
 */
package app.model.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal object ThumbColorMigrations {

    val MIGRATION_4_5 = object: Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // All three ALTERs share one transaction. If any of them throws, endTransaction runs
            // without setTransactionSuccessful, so the whole change rolls back.
            database.beginTransaction()
            try {
                // SQLite only allows adding a NOT NULL column with a default value. Every existing
                // row therefore receives '#FFFFFF'.
                database.execSQL("ALTER TABLE photo_albums ADD COLUMN thumb_color VARCHAR(10) NOT " +
                        "NULL DEFAULT '#FFFFFF'")
                database.execSQL("ALTER TABLE videos ADD COLUMN thumb_color VARCHAR(10) NOT " +
                        "NULL DEFAULT '#FFFFFF'")
                database.execSQL("ALTER TABLE news ADD COLUMN thumb_color VARCHAR(10) NOT " +
                        "NULL DEFAULT '#FFFFFF'")
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        }
    }

}
