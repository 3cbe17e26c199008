/*
 * Binds paged Poster rows into list items, each showing a coloured date-and-title label, the liked
 * state, a view count, a new badge and a Glide thumbnail. DIFF_CALLBACK lets the paging adapter
 * match rows by externalId and rebind only the changed ones. Each bound row passes its taps, with
 * the row view, to the PosterClickListener given at construction.
 */
package app.poster.details

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.brasania.kissfm.R
import com.brasania.kissfm.models.Poster
import com.brasania.kissfm.ui.widget.CheckableImageView
import app.extensions.formatCount
import app.ui.click.onClick

class PosterAdapter(
    private val glide: RequestManager,
    private val listener: PosterClickListener
) : PagedListAdapter<Poster, PosterAdapter.PosterViewHolder>(DIFF_CALLBACK) {

    /**
     * The view passed is the whole row, so the receiver can find the thumbnail inside it for a
     * shared-element transition.
     */
    interface PosterClickListener {
        fun onPosterClick(view: View, item: Poster)
    }

    override fun onBindViewHolder(holder: PosterViewHolder, position: Int) {
        // getItem returns null for a position whose page has not loaded yet; such a row is hidden
        // until its page arrives, so a recycled holder neither shows nor opens an earlier poster.
        getItem(position).also { holder.itemView.isInvisible = it == null }?.let { item ->
            val label = SpannableString("[${item.formattedDate}] ${item.title}")
            // accent colour over the leading bracketed date
            label.setSpan(holder.accentSpan, 0, minOf(12, label.length), Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            with(holder) {
                this.label.text = label
                liked.isChecked = item.isLiked
                views.text = item.views.formatCount()
                isNew.visibility = if (item.isNew) View.VISIBLE else View.GONE
                // Each thumbnail gets a transition name unique to its poster, so recycled rows
                // never share a name.
                image.transitionName = "transition_image_${item.externalId}"
                glide.load(item.thumb)
                    .apply(RequestOptions().transform(CenterCrop()))
                    .into(image)
                // The handler is set again on every bind, so a recycled holder reports the poster
                // it now shows.
                this.item.onClick { listener.onPosterClick(this.itemView, item) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PosterViewHolder {
        return PosterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.poster_list_item, parent, false))
    }

    inner class PosterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val label: TextView = view.findViewById(R.id.label)
        val views: TextView = view.findViewById(R.id.views)
        val liked: CheckableImageView = view.findViewById(R.id.liked)
        val item: View = view.findViewById(R.id.list_item)
        val isNew: View = view.findViewById(R.id.is_new)
        /**
         * Created once per holder and reused on every bind.
         */
        val accentSpan = ForegroundColorSpan(itemView.context.resources.getColor(R.color.colorAccent))
    }

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Poster>() {
            override fun areItemsTheSame(oldItem: Poster, newItem: Poster): Boolean {
                // Rows are matched by externalId alone, and areContentsTheSame then uses == to
                // decide whether a matched row needs rebinding.
                return oldItem.externalId == newItem.externalId
            }
            override fun areContentsTheSame(oldItem: Poster, newItem: Poster): Boolean {
                return oldItem == newItem
            }
        }
    }
}
