/*
 * Deletes the statistics rows with the given ids once the server has accepted them.
 */
package app.repository

import io.reactivex.functions.Consumer

class StatisticsDeleter(val reporter: StatisticsReporter) : Consumer<List<Int>> by Consumer<List<Int>>({ ids ->
    reporter.appDatabase.statisticsDao().deleteByIds(ids)
})
