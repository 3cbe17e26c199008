/*
 * Runs the sleep timer screen with WorkManager on Robolectric. setUp installs a WorkManagerImpl
 * for the test application, and the timer's unique work is looked up by name to follow its state.
 * start clicks a duration chip and the start button, then waits until the work is ENQUEUED and the
 * button is checked. The pause test moves the main looper past five minutes, starts the work by id
 * and watches the player's commands for PAUSE. The other test leaves and reopens the screen, then
 * cancels the countdown.
 */
package app.sleeptimer

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.chart.ScreenHost
import app.navigation.NavigationViewModel
import app.repository.PlayerController
import app.sleeptimer.ui.SleepTimerFragment
import com.brasania.kissfm.MainActivity
import com.brasania.kissfm.R
import com.brasania.kissfm.models.PlayerCommand
import com.brasania.kissfm.ui.widget.CheckableImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInApiServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SleepTimerTest {

    private lateinit var server: StandInApiServer
    /**
     * Must match the unique work name the timer enqueues under; otherwise work() returns an empty
     * list and the waits time out.
     */
    private val workName = "kiss/SleepTimer/Work"

    @Before
    fun setUp() {
        server = ScreenHost.startServer()
        // The host's part: WorkManager for this test's application, built by WorkManager's own classes
        // (Robolectric starts no content provider, so its startup initializer does not run).
        val configuration = Configuration.Builder().build()
        // setDelegate makes WorkManager.getInstance return this instance for the rest of the test.
        WorkManagerImpl.setDelegate(WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
            WorkManagerTaskExecutor(configuration.taskExecutor)))
    }

    @After
    fun tearDown() = server.stop()

    private fun openTimer(activity: MainActivity): SleepTimerFragment {
        ScreenHost.select(activity, R.id.sleep_timer)
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<SleepTimerFragment>().single()
        // Twelve chips are expected, and waiting for them ensures that getChildAt finds laid-out
        // rows.
        ScreenHost.waitFor("the chips") { fragment.requireView().findViewById<RecyclerView>(R.id.list).childCount == 12 }
        return fragment
    }

    /**
     * get() blocks on the returned future until the query result is ready.
     */
    private fun work() = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork(workName).get()

    private fun startButton(fragment: SleepTimerFragment) = fragment.requireView().findViewById<CheckableImageView>(R.id.btn_start)

    private fun time(fragment: SleepTimerFragment) = fragment.requireView().findViewById<TextView>(R.id.time).text.toString()

    private fun start(fragment: SleepTimerFragment, chip: Int) {
        fragment.requireView().findViewById<RecyclerView>(R.id.list).getChildAt(chip).performClick()
        startButton(fragment).performClick()
        // Waits for both conditions: enqueued work alone does not show that the screen has caught
        // up.
        ScreenHost.waitFor("the queued work") { work().singleOrNull()?.state == WorkInfo.State.ENQUEUED && startButton(fragment).isChecked }
    }

    @Test
    fun fiveMinuteTimerPausesThePlayerWhenTheTimeIsUp() {
        val activity = ScreenHost.launch(NavigationViewModel.KISS_CHART).get()
        val fragment = openTimer(activity)
        // Subscribed before the timer starts, so every command sent afterwards is recorded.
        val commands = KoinContextHandler.get().get<PlayerController>().playbackManager.commands.test()
        start(fragment, 0)
        val chips = fragment.requireView().findViewById<RecyclerView>(R.id.list)
        // While the timer runs, the chosen chip is disabled and no pause has been sent yet.
        assertFalse(chips.getChildAt(0).isEnabled)
        assertTrue(commands.values().none { it.command == PlayerCommand.Command.PAUSE })

        // Moves the main looper one second beyond the five minutes of chip 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(1))
        // The host's job scheduler fires the due job, and WorkManager starts it as its job service does.
        WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication()).startWork(work().single().id.toString())
        ScreenHost.waitFor("the pause") { commands.values().any { it.command == PlayerCommand.Command.PAUSE } }
        // Once the work has SUCCEEDED, the screen resets: the button is unchecked, the time reads
        // "00" and the chip is enabled again.
        ScreenHost.waitFor("the finished timer") { work().single().state == WorkInfo.State.SUCCEEDED && !startButton(fragment).isChecked }
        assertEquals("00", time(fragment))
        assertTrue(chips.getChildAt(0).isEnabled)
    }

    @Test
    fun reopeningShowsTheRunningCountdownAndStopCancelsIt() {
        val activity = ScreenHost.launch(NavigationViewModel.KISS_CHART).get()
        // Chip 1, whose countdown reads "10" after reopening.
        start(openTimer(activity), 1)
        // The reopened fragment is a new instance, so the running countdown it shows cannot come
        // from the old fragment's state.
        activity.onBackPressed()
        ScreenHost.idle()

        val reopened = openTimer(activity)
        ScreenHost.waitFor("the countdown") { startButton(reopened).isChecked }
        // Still reads 10, because the looper has not been advanced since the start.
        assertEquals("10", time(reopened))

        // Clicking the checked start button cancels the unique work and resets the display to
        // "00".
        startButton(reopened).performClick()
        ScreenHost.waitFor("the cancelled work") { work().single().state == WorkInfo.State.CANCELLED && !startButton(reopened).isChecked }
        assertEquals("00", time(reopened))
    }
}
