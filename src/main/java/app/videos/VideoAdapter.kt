/*
 * Binds a paged list of videos into grid rows. Each row shows a date-prefixed title with the
 * prefix coloured, a view count, a "new" marker, and a solid colour behind the Glide thumbnail.
 * Taps are forwarded to OnVideoClickListener. DIFF_CALLBACK lets PagedListAdapter work out changes
 * between lists, matching rows by externalId and rebinding them when the items are unequal.
 */
package app.videos

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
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
import com.brasania.kissfm.models.Video
import com.bumptech.glide.load.resource.bitmap.CenterCrop

class VideoAdapter(private val glide: RequestManager, private val listener: OnVideoClickListener) : PagedListAdapter<Video, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates VideoViewHolder.
        with(holder as VideoViewHolder) {
            // Null for a position whose page has not loaded yet. Such a row is hidden until its
            // page arrives, so a recycled holder neither shows nor opens an earlier video.
            getItem(position).also { itemView.isInvisible = it == null }?.let { video ->
                val text = "[${video.formattedDate}] ${video.title}"
                val spannableString = SpannableString(text)
                // Colours the first 12 characters, "[" + a 10-character date + "]". A shorter text,
                // such as a raw empty date with a short title, is coloured whole.
                spannableString.setSpan(highlightSpan, 0, minOf(12, text.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                isNew.isVisible = video.isNew
                label.text = spannableString
                views.text = video.views.formatCount()
                // The colour fills the row until Glide finishes loading. Color.parseColor throws
                // IllegalArgumentException for a string it cannot parse.
                thumbnail.setBackgroundColor(Color.parseColor(video.thumbColor))
                // CenterCrop scales the image to fill the view and crops the overflow.
                glide.load(video.thumb).apply(RequestOptions().transform(CenterCrop())).into(thumbnail)

                // The click handler is set again on every bind, so a recycled row opens the video
                // it now shows.
                item.onClick { listener.onVideoClick(video) }
            }
        }
    }

    /**
     * The row is inflated with attachToRoot false, because RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VideoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.video_list_item, parent, false))
    }

    class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.image)
        val label: TextView = view.findViewById(R.id.label)
        val views: TextView = view.findViewById(R.id.views)
        val item: View = view.findViewById(R.id.list_item)
        val isNew: View = view.findViewById(R.id.is_new)

        /**
         * Created once per holder from the accent colour and reused for every item bound to it.
         */
        val highlightSpan = ForegroundColorSpan(itemView.context.resources.getColor(R.color.colorAccent))
    }

    interface OnVideoClickListener {
        fun onVideoClick(video: Video)
    }

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Video>() {

            // Rows with the same externalId count as the same item even if other fields differ.
            // areContentsTheSame then decides whether to rebind.
            override fun areItemsTheSame(oldItem: Video, newItem: Video): Boolean = oldItem.externalId == newItem.externalId

            // Relies on Video's equals.
            override fun areContentsTheSame(oldItem: Video, newItem: Video): Boolean = oldItem == newItem
        }
    }
}
