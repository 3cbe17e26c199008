package app.repository

/**
 * Deletes only the given ids, so records added during the send remain.
 */
class StatisticsDeleter(val reporter: StatisticsReporter) : s.a.s.e_2<List<Int>> by s.a.s.e_2<List<Int>>({ ids ->
    reporter.appDatabase.historyDao().deleteByIds(ids)
})
