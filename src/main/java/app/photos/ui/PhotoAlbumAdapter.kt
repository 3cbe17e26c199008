/*
 * Binds paged PhotoAlbum rows into grid cards, each with a thumbnail loaded through the given
 * Glide RequestManager, a date-and-title label, counts and badges. PagedListAdapter hands out the
 * items, and DIFF_CALLBACK decides which rows change when a new PagedList is submitted.
 * AlbumViewHolder caches each row's views and its accent colour span. Taps go back to the owner
 * through AlbumClickListener, carrying the album bound to that row.
 */
package app.photos.ui

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.extensions.formatCount
import app.ui.click.onClick
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.brasania.kissfm.R
import com.brasania.kissfm.models.PhotoAlbum
import com.brasania.kissfm.ui.widget.CheckableImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop

class PhotoAlbumAdapter(
    private val glide: RequestManager,
    private val listener: PhotoAlbumAdapter.AlbumClickListener
) : PagedListAdapter<PhotoAlbum, PhotoAlbumAdapter.AlbumViewHolder>(DIFF_CALLBACK) {

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        val album = getItem(position)
        // A null item is a placeholder that has not loaded yet. The row is hidden until the page
        // arrives, so a recycled holder neither shows nor opens an earlier album.
        holder.itemView.isInvisible = album == null
        if (album != null) {
            val dateAndTitle = "[${album.formattedDate}] ${album.name}"
            // accent colour on the leading bracketed date
            holder.label.text = SpannableString(dateAndTitle).apply {
                // The span covers indices 0 until 12, the brackets and a 10-character date, or the
                // whole of a shorter string.
                setSpan(holder.span, 0, minOf(12, dateAndTitle.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            holder.count.text = album.photoCount.toString()
            holder.liked.isChecked = album.isLiked
            holder.views.text = album.views.formatCount()
            holder.isNew.isVisible = album.isNew
            // thumbColor must be a string that Color.parseColor accepts, such as "#RRGGBB", or
            // parseColor throws and the bind fails. This colour shows behind the image until the
            // thumbnail loads.
            holder.image.setBackgroundColor(Color.parseColor(album.thumbColor))
            // Loading into the same ImageView makes Glide drop the request left by the row's
            // previous album, so a recycled row does not receive an old thumbnail.
            glide.load(album.thumb)
                .apply(RequestOptions().transform(CenterCrop()))
                .into(holder.image)
            // The lambda captures this bind's album, so a tap always opens the album most recently
            // bound to the row.
            holder.item.onClick { listener.onAlbumClick(album) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        return AlbumViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.photo_album_item, parent, false)
        )
    }

    inner class AlbumViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val image: ImageView = itemView.findViewById(R.id.image)
        val label: TextView = itemView.findViewById(R.id.label)
        val count: TextView = itemView.findViewById(R.id.count)
        val views: TextView = itemView.findViewById(R.id.views)
        val liked: CheckableImageView = itemView.findViewById(R.id.liked)
        val item: View = itemView.findViewById(R.id.list_item)
        val isNew: View = itemView.findViewById(R.id.is_new)
        /**
         * Each holder builds one span once and reuses it on every bind, rather than making a new
         * span per row.
         */
        val span: ForegroundColorSpan

        init {
            val color = itemView.context.resources.getColor(R.color.colorAccent)
            span = ForegroundColorSpan(color)
        }
    }

    interface AlbumClickListener {

        fun onAlbumClick(album: PhotoAlbum)

    }

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PhotoAlbum>() {
            // Rows are matched by externalId, so an album whose other fields change keeps its row
            // and is only re-bound.
            override fun areItemsTheSame(oldItem: PhotoAlbum, newItem: PhotoAlbum) =
                oldItem.externalId == newItem.externalId

            // Any difference seen by PhotoAlbum equality, such as a changed view count or like
            // state, re-binds the row.
            override fun areContentsTheSame(oldItem: PhotoAlbum, newItem: PhotoAlbum) =
                oldItem == newItem
        }
    }

}
