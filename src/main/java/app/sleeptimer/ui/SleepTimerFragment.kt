/*
 * Shows the sleep timer screen, with a list of duration chips, a circular progress ring, a
 * two-digit minute readout and a start/stop button. Picking a chip stores minutes in
 * SleepTimerViewModel, and the button asks it to start or stop. Its three LiveData values then
 * drive the ring, the ring's maximum and the readout. A progressMax above 100 is read as the timer
 * running, which checks the button, disables the chips and pulses the readout.
 */
package app.sleeptimer.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Checkable
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import app.ui.click.onClick
import app.ui.drawer.BaseFragment
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration
import com.brasania.kissfm.R
import kotlinx.android.synthetic.main.sleep_timer_fragment.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class SleepTimerFragment : BaseFragment(), SleepTimerAdapter.TimerListener {
  private val viewModel: SleepTimerViewModel by viewModel()
  private lateinit var adapter: SleepTimerAdapter

  /**
   * A null toolbar is ignored; otherwise the back arrow hands off to the activity's back handling.
   */
  override fun setupToolbar(toolbar: Toolbar?, title: String) {
    if (toolbar != null) {
      toolbar.setNavigationIcon(R.drawable.ic_back_button)
      toolbar.title = title
      toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    setupToolbar(toolbar, "")
    // Starts as a full ring showing "00" until a duration is picked or the view model posts its
    // state.
    time_progress.progress = 100F
    time_progress.progressMax = 100F
    time.text = "00"
    list.layoutManager = ChipsLayoutManager.newBuilder(requireContext())
      .setChildGravity(Gravity.CENTER_HORIZONTAL)
      .setGravityResolver(GravityResolver)
      .setMaxViewsInRow(6)
      .setScrollingEnabled(true)
      .withLastRow(true)
      .build()
    val mins = mutableListOf<String>()
    // Builds twelve labels, 5 to 60 in steps of 5, each zero-padded to two digits and followed by
    // the view model's minutes suffix.
    for (i in 5..60 step 5) {
      mins += "%02d ${viewModel.minutesSuffix}".format(i)
    }
    adapter = SleepTimerAdapter(mins, this)
    list.adapter = adapter
    list.addItemDecoration(
      SpacingItemDecoration(
        resources.getDimensionPixelOffset(R.dimen.chips_horizontal_margin),
        resources.getDimensionPixelOffset(R.dimen.chips_vertical_margin)
      )
    )
    with(viewModel) {
      progressMax.observe(
        viewLifecycleOwner,
        Observer {
          // While running, the view model posts milliseconds (a 5-minute start gives 359_999);
          // after a reset it posts 1, so 100 separates the two states.
          val checked = it > 100
          // Acting only on a change keeps repeated emissions from rebinding the list or restarting
          // the animation.
          if (checked != btn_start.isChecked) {
            btn_start.isChecked = checked
            adapter.setEnabled(!checked)
            adapter.notifyDataSetChanged()
            if (checked) {
              // Pulses the readout between 100% and 105% around its centre, 600 ms each way, until
              // the timer stops.
              val anim = ScaleAnimation(
                1f, 1.05f, // Start and end values for the X axis scaling
                1f, 1.05f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f
              ) // Pivot point of Y scaling)
              anim.repeatCount = Animation.INFINITE
              anim.repeatMode = Animation.REVERSE
              anim.interpolator = AccelerateDecelerateInterpolator()
              anim.duration = 600L
              time.clearAnimation()
              time.startAnimation(anim)
            } else {
              time.clearAnimation()
            }
          }
          time_progress.progressMax = it.toFloat()
        }
      )
      progressValue.observe(
        viewLifecycleOwner,
        Observer {
          time_progress.progress = it.toFloat()
        }
      )
      remainingMinutes.observe(
        viewLifecycleOwner,
        Observer {
          time.text = "%02d".format(it)
        }
      )
    }
    btn_start.onClick(
      SleepButtonListener()
    )
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
      inflater.inflate(R.layout.sleep_timer_fragment, container, false)

  override fun onDestroyView() {
    super.onDestroyView()
    // Drops the adapter with the view; onActivityCreated builds a new one for the next view.
    list.adapter = null
  }

  override fun onTimerSelected(position: Int) {
    // Maps the chip position back to its label's value: position 0 is 5 minutes and position 11 is
    // 60.
    val selectedTime = 5 + position * 5
    viewModel.selectedMinutes = selectedTime
    // Shows the choice as a full ring at once; on start the view model replaces these values with
    // milliseconds.
    time_progress.progress = selectedTime.toFloat()
    time_progress.progressMax = selectedTime.toFloat()
    time.text = "%02d".format(selectedTime)
    analytics.logEvent(
      "kiss_sleep_timer_time_selected",
      mapOf("param_value" to selectedTime)
    )
  }

  override val screenName: String
    get() = "kiss/SleepTimerFragment"


  inner class SleepButtonListener : (View) -> Unit {
    /**
     * Branches on the checked state that the progressMax observer keeps: checked means a timer
     * runs and is stopped, otherwise one is started.
     */
    override fun invoke(view: View) {
      view as Checkable
      if (view.isChecked) {
        viewModel.stopSleepTimer()
        analytics.logEvent("kiss_sleep_timer_stop_clicked")
      } else {
        viewModel.startSleepTimer()
        analytics.logEvent(
          "kiss_sleep_timer_start_clicked",
          mapOf("param_value" to viewModel.selectedMinutes)
        )
      }
    }
  }

  companion object {
    const val INITIAL_INDEX = 0
  }
}
