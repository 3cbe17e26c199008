/*
 * Binds chart entries to rows of a RecyclerView and passes play, stop and like taps to a
 * ChartListener. The owner sets chartList and selectedChartId and then notifies the adapter. Each
 * bind reads both values to mark the selected row and to attach new click listeners that hold that
 * row's state.
 */
package app.chart

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.brasania.kissfm.R
import com.brasania.kissfm.models.Chart
import com.brasania.kissfm.ui.widget.CheckableImageView

class ChartAdapter(private val glide: RequestManager,
                   private val listener: ChartListener) : RecyclerView.Adapter<ChartAdapter.ChartViewHolder>() {
    var chartList: List<Chart> = emptyList()
    /**
     * -1 matches no row as long as no chart has id -1. Only the row whose id equals this value is
     * drawn as selected.
     */
    var selectedChartId: Int = -1

    interface ChartListener {
        fun onChartPlay(chart: Chart)
        fun onChartStop(chart: Chart)
        fun onChartLike(chart: Chart)
    }

    override fun getItemCount(): Int {
        return chartList.size
    }

    override fun onBindViewHolder(holder: ChartViewHolder, position: Int) {
        val chart = chartList[position]
        val isSelected = selectedChartId == chart.id
        // A liked chart gets a disabled like view, so it takes no further like clicks.
        holder.likeView.isEnabled = !chart.isLiked
        holder.playStopView.isChecked = isSelected
        holder.selectedBgView.visibility = if (isSelected) View.VISIBLE else View.GONE
        holder.positionView.text = chart.position.toString()
        // imageColor must be text that Color.parseColor accepts, such as "#RRGGBB", or this
        // throws. The color fills the view's background behind the loaded picture.
        holder.imageView.setBackgroundColor(Color.parseColor(chart.imageColor))
        holder.artistView.text = chart.artist
        holder.nameView.text = chart.name
        glide.load(chart.image)
                .override(256, 256)
                .into(holder.imageView)
        // With selectedChartId 5, the row with id 5 calls onChartStop on a tap and every other row
        // calls onChartPlay. This choice is fixed until the row is bound again.
        holder.itemView.setOnClickListener(ChartPlayClickListener(isSelected, listener, chart))
        holder.likeView.setOnClickListener(ChartLikeClickListener(listener, chart))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChartViewHolder {
        return ChartViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.chart_item, parent, false))
    }

    inner class ChartViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val positionView: TextView = view.findViewById(R.id.position)
        val imageView: ImageView = view.findViewById(R.id.image)
        val artistView: TextView = view.findViewById(R.id.artist)
        val nameView: TextView = view.findViewById(R.id.name)
        val likeView: ImageView = view.findViewById(R.id.like)
        val playStopView: CheckableImageView = view.findViewById(R.id.play_stop)
        val selectedBgView: View = view.findViewById(R.id.item_selected)
    }
}
