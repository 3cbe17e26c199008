/*
 * Passes only lists with at least one element to Rx filter chains.
 */
package app.download

import io.reactivex.functions.Predicate

/**
 * Filters out empty lists.
 */
object NonEmptyListFilter : Predicate<List<*>> {

    override fun test(list: List<*>): Boolean {
        return !list.isEmpty()
    }
}
