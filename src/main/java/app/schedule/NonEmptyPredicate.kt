/*
 * Lets a schedule list pass a stream filter only when it has entries.
 */
package app.schedule

import com.brasania.kissfm.models.Schedule
import io.reactivex.functions.Predicate

object NonEmptyPredicate: Predicate<List<Schedule>> {
    override fun test(t: List<Schedule>): Boolean = !t.isNullOrEmpty()
}
