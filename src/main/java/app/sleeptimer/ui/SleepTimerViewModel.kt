/*
 * Runs one sleep timer as unique WorkManager work and exposes its countdown as LiveData.
 * startSleepTimer computes an end time, then enqueues a delayed SleepTimerWorker tagged with end
 * and start times, and posts initial values. While end is set, a once-a-second Flowable posts the
 * remaining milliseconds and whole minutes. A work-status observer resets everything when the work
 * ends and otherwise rebuilds end and progress from the tags.
 */
package app.sleeptimer.ui

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.brasania.kissfm.R
import com.brasania.kissfm.workers.SleepTimerWorker
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import java.util.concurrent.TimeUnit

class SleepTimerViewModel(val context: Context) : ViewModel() {

  private val disposables: CompositeDisposable = CompositeDisposable()
  val minutesSuffix = context.resources.getString(R.string.sleep_timer_mins)
  /**
   * Ticks every second from subscription; while end is 0 nothing passes, otherwise each tick
   * yields the milliseconds left.
   */
  private val remainingTime = Flowable.interval(0, 1, TimeUnit.SECONDS)
    .filter { end > 60000 }
    .map { (end - System.currentTimeMillis()).toInt() }
  /**
   * Only values above one minute pass, so updates stop during the final minute.
   */
  private val runningState = remainingTime
    .filter(OverMinuteFilter)
  private val workInfoLiveData = WorkManager.getInstance(context)
    .getWorkInfosForUniqueWorkLiveData("kiss/SleepTimer/Work")
  var end = 0L
  var selectedMinutes = 0
  val remainingMinutes = MutableLiveData<Int>()
  val progressValue = MutableLiveData<Int>()
  val progressMax = MutableLiveData<Int>()


  override fun onCleared() {
    workInfoLiveData.removeObserver(workInfoObserver)
    disposables.dispose()
  }

  /**
   * A selectedMinutes of 0 makes this a no-op. For 5 minutes, end is now + 359_999, so
   * remainingMinutes posts 359_999 / 60_000 = 5.
   */
  fun startSleepTimer() {
    if (selectedMinutes > 0) {
      val now = System.currentTimeMillis()
      // one extra minute minus 1 ms, so the minute countdown starts at the selected value
      end = now + (selectedMinutes + 1) * 60_000L - 1
      val delay = end - now
      // The tags let the work-status observer recover end and start later.
      val request = OneTimeWorkRequestBuilder<SleepTimerWorker>()
        .setInitialDelay(
          selectedMinutes.toLong(),
          TimeUnit.MINUTES
        )
        .addTag("time_in_future:$end")
        .addTag("start_time:$now")
        .build()
      // REPLACE cancels any pending timer under the same name before this one is queued.
      WorkManager.getInstance(context)
        .beginUniqueWork(
          "kiss/SleepTimer/Work",
          ExistingWorkPolicy.REPLACE,
          request
        )
        .enqueue()
      progressMax.postValue(delay.toInt())
      progressValue.postValue(delay.toInt())
      remainingMinutes.postValue((delay / 60_000L).toInt())
    }
  }

  fun stopSleepTimer() {
    WorkManager.getInstance(context).cancelUniqueWork("kiss/SleepTimer/Work")
    resetTimer()
  }

  private val workInfoObserver: Observer<List<WorkInfo>> =
      Observer {
        // Only the first WorkInfo is read; terminal states reset, while ENQUEUED, RUNNING and
        // BLOCKED fall through to rebuild state from the tags.
        val workStatus = it?.firstOrNull()
        if (workStatus != null) {
          Log.e("kiss/SleepTimerViewModel", "workerInfoObserver - state ${workStatus.state}")
          when (workStatus.state) {
            WorkInfo.State.ENQUEUED -> {
            }
            WorkInfo.State.RUNNING -> {
            }
            WorkInfo.State.CANCELLED -> {
              resetTimer()
              return@Observer
            }
            WorkInfo.State.SUCCEEDED -> {
              resetTimer()
              return@Observer
            }
            WorkInfo.State.FAILED -> {
              resetTimer()
              return@Observer
            }
            WorkInfo.State.BLOCKED -> {
            }
            else -> {
              return@Observer
            }
          }
          // first throws if a tag is absent; requests built in startSleepTimer carry both.
          val timeInFuture = workStatus
            .tags
            .first { it.startsWith("time_in_future:") }
          val startTime = workStatus
            .tags
            .first { it.startsWith("start_time:") }
          end = timeInFuture.split("time_in_future:")[1].toLong()
          val start = startTime.split("start_time:")[1].toLong()
          val delta = (end - System.currentTimeMillis()).toInt()
          // A nonzero value lets a later startSleepTimer call pass its guard.
          selectedMinutes = 1
          // For a 5-minute timer, end - start is 359_999, the same maximum that startSleepTimer
          // posts.
          progressMax.postValue((end - start).toInt())
          progressValue.postValue(delta)
          remainingMinutes.postValue(delta / 60_000)
        }
      }

  init {
    disposables.add(
      runningState
        .doOnNext(TimerConsumer(0, this))
        .subscribe()
    )
    // Truncates to whole minutes and posts only when that number changes, so 299_999 ms gives 4.
    disposables.add(
      runningState
        .map(MillisToMinutesMapper)
        .distinctUntilChanged()
        .doOnNext(TimerConsumer(1, this))
        .subscribe()
    )
    // observeForever has no lifecycle, hence the removal in onCleared.
    workInfoLiveData.observeForever(workInfoObserver)
  }

  private fun resetTimer() {
    // An end of 0 stops the ticker, and a progressMax of 1 is at most 100, so the fragment
    // unchecks its button.
    end = 0
    selectedMinutes = 0
    progressMax.postValue(1)
    progressValue.postValue(1)
    remainingMinutes.postValue(0)
  }

  /**
   * A which of 0 posts to progressValue and 1 to remainingMinutes; other values post nothing, and
   * a non-Int item throws ClassCastException.
   */
  class TimerConsumer(private val which: Int, private val viewModel: SleepTimerViewModel) : Consumer<Any> {
    override fun accept(t: Any) {
      when (which) {
        0 -> {
          viewModel.progressValue.postValue(t as Int)
        }
        1 -> {
          viewModel.remainingMinutes.postValue(t as Int)
        }
      }
    }
  }


  object MillisToMinutesMapper : Function<Int, Int> {
    override fun apply(t: Int): Int {
      return t / 60_000
    }

  }

  /**
   * The comparison is strict, so exactly 60_000 ms is dropped.
   */
  object OverMinuteFilter : Predicate<Int> {
    override fun test(t: Int): Boolean {
      return t > 60_000
    }

  }
}
