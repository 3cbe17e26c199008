package app.repository

/**
 * The id count equals the number of records sent in that request.
 */
object StatisticsSentLogger :
    s.a.s.e_2<List<Int>> by s.a.s.e_2<List<Int>>({ Kiss.log(StatisticsReporter.TAG, "Successfully sent ${it.size} records") })
