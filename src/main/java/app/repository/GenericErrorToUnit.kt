package app.repository

/**
 * Errors become an empty list. List<Nothing> fits any element type.
 */
object GenericErrorToUnit : s.a.s.f<Throwable, List<Nothing>> by s.a.s.f<Throwable, List<Nothing>>({ emptyList() })
