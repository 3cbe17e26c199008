package app.repository

/**
 * Logs a fixed message under the chart tag, without the error's own text.
 */
object ChartLikeErrorLogger : s.a.s.e_2<Throwable> by s.a.s.e_2<Throwable>({ Kiss.log(ChartRepository.TAG, "Error sending chart like") })
