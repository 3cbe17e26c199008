/*
 * Background work run when the sleep timer ends: it pauses playback through the injected player
 * controller, logs the finish to analytics and reports success.
 */
package com.brasania.kissfm.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.analytics.Analytics
import app.repository.PlayerController
import org.koin.core.KoinComponent
import org.koin.core.inject

class SleepTimerWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams), KoinComponent {

    override fun doWork(): Result {
        // Resolved lazily through Koin, on first use inside doWork.
        val playerController: PlayerController by inject()
        val analytics: Analytics by inject()

        playerController.playbackManager.pause()
        analytics.logEvent("kiss_sleep_timer_time_finished")
        return Result.success()
    }
}
