/*
 * Passes only lists that have at least one element.
 */
package app.repository

import io.reactivex.functions.Predicate

object NonEmptyListFilter : Predicate<List<Any>> by Predicate<List<Any>>({ list -> list.isNotEmpty() })
