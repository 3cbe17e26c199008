/*
 * Binds paged News items to list rows and reports taps to a listener. PagedLists are submitted
 * from outside, and DIFF_CALLBACK decides which rows changed. onCreateViewHolder inflates a row,
 * NewsViewHolder looks up its child views once, and onBindViewHolder fills them from the item at
 * that position. A tap hands the row view and its item to OnNewsClickListener, which the owning
 * screen implements.
 */
package app.news.list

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
import com.brasania.kissfm.models.News
import com.brasania.kissfm.ui.widget.CheckableImageView

class NewsAdapter(val glide: RequestManager, val listener: OnNewsClickListener) : PagedListAdapter<News, NewsAdapter.NewsViewHolder>(DIFF_CALLBACK) {

    override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
        val news = getItem(position)
        // getItem returns null for a position whose page is not loaded yet. Such a row is hidden
        // until its page arrives, so a recycled holder neither shows nor opens an earlier item.
        holder.itemView.isInvisible = news == null
        news?.let {
            holder.titleView.text = it.title
            holder.dateView.text = it.formattedDate
            holder.viewsView.text = "${it.views}"
            holder.likedView.text = "${it.likes}"
            holder.likeImageView.isChecked = it.isLiked
            holder.newLabelView.visibility = if (it.isNew) View.VISIBLE else View.GONE
            // Transition names are built from externalId, so each row's image and title get names
            // no other row shares. A shared-element transition can then pick out the clicked row.
            holder.imageView.transitionName = "transition_image_${it.externalId}"
            holder.titleView.transitionName = "transition_title_${it.externalId}"
            // The background color shows until the thumbnail loads. Color.parseColor throws
            // IllegalArgumentException if thumbColor is not a color string such as #RRGGBB.
            holder.imageView.setBackgroundColor(Color.parseColor(it.thumbColor))
            glide.load(it.thumb).centerCrop()
                    .into(holder.imageView)
            // The handler is set again on every bind and captures the item of this bind. A
            // recycled holder therefore reports the item it shows now, not an earlier one.
            holder.itemView.onClick { _ ->
                listener.onNewsClick(holder.itemView, it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {
        return NewsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.news_list_item, parent, false))
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<News>() {
            // Two rows count as the same item when externalId matches, even if other fields
            // differ. areContentsTheSame then uses News equality to decide whether that row is
            // rebound.
            override fun areItemsTheSame(oldItem: News, newItem: News): Boolean {
                return oldItem.externalId == newItem.externalId
            }

            override fun areContentsTheSame(oldItem: News, newItem: News): Boolean = oldItem == newItem

        }
    }

    inner class NewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView = itemView.findViewById<ImageView>(R.id.image)
        val titleView = itemView.findViewById<TextView>(R.id.title)
        val dateView = itemView.findViewById<TextView>(R.id.date)
        val viewsView = itemView.findViewById<TextView>(R.id.views)
        val likedView = itemView.findViewById<TextView>(R.id.liked)
        val likeImageView = itemView.findViewById<CheckableImageView>(R.id.img_like)
        val newLabelView = itemView.findViewById<TextView>(R.id.is_new)
    }

    interface OnNewsClickListener {
        fun onNewsClick(view: View, news: News)
    }
}
