package app.download

import io.reactivex.functions.Predicate

/**
 * Filters out empty lists.
 */
class NonEmptyListFilter private constructor() : Predicate<List<*>> {

    /**
     * Keeps the download query in KissDownloadManager from running with no ids.
     */
    override fun test(list: List<*>): Boolean {
        return !list.isEmpty()
    }

    companion object {
        /**
         * Singleton instance.
         */
        val INSTANCE_FILTER = NonEmptyListFilter()
    }
}
