/*
 * Lists sleep-timer choices as text rows and reports the tapped row's position to a TimerListener.
 * The enabled flag greys out rows and is applied to each row as it is bound.
 */
package app.sleeptimer.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.click.onClick
import com.brasania.kissfm.R

class SleepTimerAdapter(
        private val items: MutableList<String>,
        private val listener: SleepTimerAdapter.TimerListener
) : RecyclerView.Adapter<SleepTimerAdapter.TimerViewHolder>() {

    private var enabled = true

    fun setEnabled(enabled: Boolean) {
        // This only stores the flag. Rows already on screen show the new state only after they are
        // bound again, for example after notifyDataSetChanged.
        this.enabled = enabled
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: TimerViewHolder, position: Int) {
        val item = items[position]
        with(holder) {
            itemView.isEnabled = enabled
            label.isEnabled = enabled
            label.text = item
            // adapterPosition is read at tap time, so it reflects moves since binding. It can be
            // RecyclerView.NO_POSITION (-1) if the row has been removed.
            itemView.onClick { listener.onTimerSelected(adapterPosition) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimerViewHolder {
        return TimerViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.sleep_timer_list_item, parent, false)
        )
    }

    interface TimerListener {

        fun onTimerSelected(position: Int)

    }

    inner class TimerViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val label: TextView = itemView.findViewById(R.id.text)

    }

}
