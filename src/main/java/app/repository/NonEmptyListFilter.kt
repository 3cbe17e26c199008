package app.repository

/**
 * Drops empty lists, such as the ones made from errors.
 */
object NonEmptyListFilter : s.a.s.g<List<Any>> by s.a.s.g<List<Any>>({ list -> list.isNotEmpty() })
