/*
 * Binds paged Podcast items into list rows: text, counters, like state, a new or download badge, a
 * background colour and a Glide-loaded cover. Rows are matched across list updates by link and
 * rebound when any shown value changes. A click hands the row view and its podcast to the
 * listener.
 */
package app.podcast.list

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.click.onClick
import com.bumptech.glide.RequestManager
import com.brasania.kissfm.R
import com.brasania.kissfm.models.Podcast
import com.brasania.kissfm.ui.widget.CheckableImageView
import com.brasania.kissfm.ui.widget.PodcastStateTextView

class PodcastAdapter(
    private val glide: RequestManager,
    private val listener: PodcastClickListener
) : PagedListAdapter<Podcast, PodcastAdapter.PodcastViewHolder>(DIFF_CALLBACK) {
    override fun onBindViewHolder(holder: PodcastViewHolder, position: Int) {
        val podcast = getItem(position)
        // A null placeholder is hidden until its page arrives, so a recycled holder neither shows
        // nor opens the podcast it showed last.
        holder.itemView.isInvisible = podcast == null
        podcast?.let { p ->
            holder.nameView.text = p.name
            holder.artistView.text = p.artist
            holder.dateView.text = p.dateStr
            // Transition names carry the podcast id so each row's views stay distinct in the
            // hierarchy; the list fragment maps the row's image to the details screen's
            // "podcast_image" when opening it.
            holder.imageView.transitionName = "transition_image_${p.externalId}"
            holder.nameView.transitionName = "transition_name_${p.externalId}"
            holder.artistView.transitionName = "transition_artist_${p.externalId}"
            holder.dateView.transitionName = "transition_date_${p.externalId}"
            holder.playedView.text = p.played.toString()
            holder.likedView.text = p.liked.toString()
            holder.downloadedView.text = p.downloaded.toString()
            holder.likeImageView.isChecked = p.isLiked
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // imageColor must hold a valid colour.
            holder.imageView.setBackgroundColor(Color.parseColor(p.imageColor))

            // Order matters: a new podcast shows NEW even while downloading, PENDING_DOWNLOAD
            // shows the same badge as DOWNLOADING, and any other state shows none.
            when {
                p.isNew -> holder.stateView.setState(PodcastStateTextView.PodcastState.NEW)
                p.state == Podcast.State.DOWNLOADING || p.state == Podcast.State.PENDING_DOWNLOAD -> holder.stateView.setState(
                    PodcastStateTextView.PodcastState.DOWNLOADING)
                p.state == Podcast.State.DOWNLOADED -> holder.stateView.setState(
                    PodcastStateTextView.PodcastState.DOWNLOADED)
                else -> holder.stateView.setState(PodcastStateTextView.PodcastState.NONE)
            }

            // The cover is always loaded at 256 by 256 pixels, whatever the view's size.
            glide.load(p.image)
                .override(256, 256)
                .into(holder.imageView)

            // The whole row view is passed so the listener can find the image inside it for the
            // shared-element transition.
            holder.itemView.onClick { listener.onPodcastClick(holder.itemView, p) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PodcastViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        return PodcastViewHolder(inflater.inflate(R.layout.podcast_list_item, parent, false))
    }

    /**
     * Views are looked up once per created holder and reused on every rebind.
     */
    inner class PodcastViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.image)
        val nameView: TextView = itemView.findViewById(R.id.name)
        val artistView: TextView = itemView.findViewById(R.id.artist)
        val dateView: TextView = itemView.findViewById(R.id.date)
        val playedView: TextView = itemView.findViewById(R.id.played)
        val likedView: TextView = itemView.findViewById(R.id.liked)
        val downloadedView: TextView = itemView.findViewById(R.id.downloaded)
        val stateView: PodcastStateTextView = itemView.findViewById(R.id.state)
        val likeImageView: CheckableImageView = itemView.findViewById(R.id.img_like)
    }

    interface PodcastClickListener {
        fun onPodcastClick(view: View, podcast: Podcast)
    }

    class PodcastDiffCallback : DiffUtil.ItemCallback<Podcast>() {
        /**
         * Identity is the link, the same key the download code uses for its maps.
         */
        override fun areItemsTheSame(oldItem: Podcast, newItem: Podcast): Boolean = oldItem.link == newItem.link

        // Besides name, artist and image (Song.equals), the values a row shows are compared, so a
        // like, a play or a download rebinds the row.
        override fun areContentsTheSame(oldItem: Podcast, newItem: Podcast): Boolean = oldItem == newItem &&
                oldItem.isLiked == newItem.isLiked && oldItem.isNew == newItem.isNew && oldItem.state == newItem.state &&
                oldItem.played == newItem.played && oldItem.liked == newItem.liked && oldItem.downloaded == newItem.downloaded
    }

    companion object {
        /**
         * One callback instance serves every adapter.
         */
        private val DIFF_CALLBACK = PodcastDiffCallback()
    }
}
