/*
 * Logs one fixed line under ChartRepository.TAG when sending a chart like fails; the throwable
 * itself is ignored.
 */
package app.repository

import app.util.MessageUtils
import io.reactivex.functions.Consumer

object ChartLikeErrorLogger : Consumer<Throwable> by Consumer<Throwable>({ MessageUtils.log(ChartRepository.TAG, "Error sending chart like") })
