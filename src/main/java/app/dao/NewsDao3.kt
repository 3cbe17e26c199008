package app.dao

/**
 * Declares no members, so it adds no operations of its own.
 */
interface NewsDao3
