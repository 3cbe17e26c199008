package app.download

import android.database.Cursor

import io.reactivex.functions.Predicate

/**
 * Filter for cursors returned by queries to the download manager.
 */
class CursorFilter private constructor(private val filterType: Int) : Predicate<Cursor> {

    override fun test(cursor: Cursor): Boolean {
        when (filterType) {
            NOT_CLOSED_TYPE -> return !cursor.isClosed
            // moveToFirst also positions the cursor on its first row, which the consumer then
            // reads without moving it.
            HAS_ROWS_TYPE -> return cursor.moveToFirst()
            // Same check as NOT_CLOSED, as a separate instance used by the no-rows branch.
            STILL_OPEN_TYPE -> return !cursor.isClosed
            NO_ROWS_TYPE -> return !cursor.moveToFirst()
        }
        // Reached only for a type outside the four constants, and the private constructor allows
        // just the four instances below.
        throw NullPointerException()
    }

    companion object {
        private const val NOT_CLOSED_TYPE = 0
        private const val HAS_ROWS_TYPE = 1
        private const val STILL_OPEN_TYPE = 2
        private const val NO_ROWS_TYPE = 3

        /**
         * Filters out cursors which have already been closed.
         */
        val NOT_CLOSED = CursorFilter(NOT_CLOSED_TYPE)
        /**
         * Filters out cursors which have no rows.
         */
        val HAS_ROWS = CursorFilter(HAS_ROWS_TYPE)
        /**
         * Filters out cursors which have already been closed.
         */
        val STILL_OPEN = CursorFilter(STILL_OPEN_TYPE)
        /**
         * Filters out cursors which have rows.
         */
        val NO_ROWS = CursorFilter(NO_ROWS_TYPE)
    }
}
