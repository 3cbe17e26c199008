/*
 * Replaces any error with an empty list, so the stream ends normally instead of failing.
 */
package app.repository

import io.reactivex.functions.Function

object EmptySongsFallback : Function<Throwable, List<Nothing>> by Function<Throwable, List<Nothing>>({ emptyList() })
