/*
 * Logs how many statistics ids were sent, under StatisticsReporter's tag.
 */
package app.repository

import app.util.MessageUtils
import io.reactivex.functions.Consumer

object StatisticsSentLogger :
    Consumer<List<Int>> by Consumer<List<Int>>({ MessageUtils.log(StatisticsReporter.TAG, "Successfully sent ${it.size} records") })
