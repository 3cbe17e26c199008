/*
 * Binds each schedule entry to a row showing its title, time range, description, optional host and
 * a picture loaded through Glide. The list is a plain property that the page fragment replaces and
 * then notifies. Rows come from a single layout, and each holder looks up its views once.
 */
package app.schedule

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.brasania.kissfm.R
import com.brasania.kissfm.models.Schedule

class ScheduleItemAdapter(val glide: RequestManager) : RecyclerView.Adapter<ScheduleItemAdapter.ScheduleItemViewHolder>() {

    /**
     * Assigning a new list redraws nothing by itself; the caller must call notifyDataSetChanged
     * afterwards.
     */
    var schedules: List<Schedule> = listOf()

    override fun getItemCount(): Int = schedules.size

    override fun onBindViewHolder(holder: ScheduleItemViewHolder, position: Int) {
        val schedule = schedules[position]
        with(holder) {
            titleView.text = schedule.title
            timeView.text = schedule.time
            descriptionView.text = schedule.description
            // The host caption and the host text are hidden together when hasHost() is false, so a
            // row without a host leaves no gap.
            hostCaptionView.visibility = if (schedule.hasHost()) View.VISIBLE else View.GONE
            hostView.visibility = if (schedule.hasHost()) View.VISIBLE else View.GONE
            hostView.text = schedule.host
            // The logo covers both a null image (fallback) and a failed load (error), and the
            // muted colour shows while loading; loading into a recycled view replaces that view's
            // earlier request.
            glide
                .load(schedule.image)
                .fallback(R.drawable.kiss_logo)
                .error(R.drawable.kiss_logo)
                .placeholder(R.color.text_muted)
                .into(holder.imageView)
        }
    }

    /**
     * Only one row layout exists.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleItemViewHolder =
            ScheduleItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.schedule_page_item, parent, false))

    class ScheduleItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = itemView.findViewById(R.id.title)
        val timeView: TextView = itemView.findViewById(R.id.time)
        val hostCaptionView: TextView = itemView.findViewById(R.id.host_caption)
        val hostView: TextView = itemView.findViewById(R.id.host)
        val descriptionView: TextView = itemView.findViewById(R.id.description)
        val imageView: ImageView = itemView.findViewById(R.id.image)
    }
}
