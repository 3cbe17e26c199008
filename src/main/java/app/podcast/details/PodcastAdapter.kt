/*
 * Shows the suggested podcast list in a RecyclerView and highlights one row. The owner assigns
 * podcasts and calls select with an externalId. Each bind then paints the selected row in the
 * half-transparent accent with no click handler, while the other rows get the theme's pressable
 * background and report taps to the PodcastClickListener. Assigning podcasts does not redraw by
 * itself, so a redraw needs select or a notify call.
 */
package app.podcast.details

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import app.ui.click.onClick
import com.brasania.kissfm.R
import com.brasania.kissfm.models.Podcast
import com.brasania.kissfm.ui.widget.CheckableImageView
import com.brasania.kissfm.ui.widget.PodcastStateTextView

class PodcastAdapter(context: Context,
                     private val listener: PodcastClickListener
): RecyclerView.Adapter<PodcastAdapter.PodcastViewHolder>() {

    @ColorInt private val accentColor: Int
    private val selectableBackground: Int
    var podcasts: List<Podcast> = emptyList()
    /**
     * Starts at -1 so that no row is highlighted before select runs, unless a podcast's externalId
     * is itself -1.
     */
    var selectedId: Int = -1

    /**
     * Highlights the podcast with this externalId and redraws the rows.
     */
    fun select(externalId: Int) {
        selectedId = externalId
        // A full refresh, because the old and the new selected rows are not tracked by position.
        notifyDataSetChanged()
    }

    init {
        val typedValue = TypedValue()
        // Resolves the theme attribute to a drawable resource id, which becomes the background of
        // every unselected row.
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
        selectableBackground = typedValue.resourceId
        accentColor = context.resources.getColor(R.color.colorAccentHalfTransparent)
    }

    override fun getItemCount(): Int = podcasts.size

    override fun onBindViewHolder(holder: PodcastViewHolder, position: Int) {
        val podcast = podcasts[position]
        if (podcast.externalId == selectedId) {
            holder.itemContainer.setBackgroundColor(accentColor)
            // A tap on the shown podcast does nothing; the listener is cleared because recycled
            // holders may still carry one from an unselected row.
            holder.itemContainer.setOnClickListener(null)
        } else {
            holder.itemContainer.setBackgroundResource(selectableBackground)
            holder.itemContainer.onClick { listener.onPodcastClick(podcast) }
        }
        holder.nameText.text = podcast.name
        holder.dateText.text = podcast.dateStr
        holder.playedText.text = podcast.played.toString()
        holder.likedText.text = podcast.liked.toString()
        holder.downloadedText.text = podcast.downloaded.toString()
        holder.likeImage.isChecked = podcast.isLiked
        // Order sets priority: a new podcast shows NEW even while it is downloading or downloaded,
        // and pending and running downloads both show DOWNLOADING.
        when {
            podcast.isNew -> {
                holder.stateView.setState(PodcastStateTextView.PodcastState.NEW)
            }
            podcast.state == Podcast.State.DOWNLOADING || podcast.state == Podcast.State.PENDING_DOWNLOAD -> {
                holder.stateView.setState(PodcastStateTextView.PodcastState.DOWNLOADING)
            }
            podcast.state == Podcast.State.DOWNLOADED -> {
                holder.stateView.setState(PodcastStateTextView.PodcastState.DOWNLOADED)
            }
            else -> {
                holder.stateView.setState(PodcastStateTextView.PodcastState.NONE)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PodcastViewHolder {
        val itemLayout = LayoutInflater.from(parent.context).inflate(
            R.layout.podcast_suggested_item,
            parent,
            false
        )
        return PodcastViewHolder(itemLayout)
    }

    inner class PodcastViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val nameText = itemView.findViewById<TextView>(R.id.name)
        val itemContainer = itemView.findViewById<View>(R.id.item)

        val dateText = itemView.findViewById<TextView>(R.id.date)
        val playedText = itemView.findViewById<TextView>(R.id.played)
        val likedText = itemView.findViewById<TextView>(R.id.liked)
        val likeImage: CheckableImageView = itemView.findViewById(R.id.img_like)
        val downloadedText = itemView.findViewById<TextView>(R.id.downloaded)

        val stateView: PodcastStateTextView = itemView.findViewById(R.id.state)

    }

    interface PodcastClickListener {
        fun onPodcastClick(podcast: Podcast)
    }
}
