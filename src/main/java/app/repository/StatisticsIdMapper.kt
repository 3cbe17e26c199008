package app.repository

import com.brasania.kissfm.models.Statistics

class StatisticsIdMapper(val statistics: List<Statistics>) :
    s.a.s.f<z.z_2<*>, List<Int>> by s.a.s.f<z.z_2<*>, List<Int>>({
        /**
         * The response is ignored. The result is the ids of every statistic that was sent.
         */
        statistics.map { it.id }
    })
