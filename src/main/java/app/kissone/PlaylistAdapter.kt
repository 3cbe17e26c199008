/*
 * Shows songs in a RecyclerView, one row per song with its time, artist and name. Every ViewHolder
 * carries the constructor's Listener, so ItemClickListener can report a tap with the bound song.
 * updateSongs swaps the list and redraws all rows.
 */
package app.kissone

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.click.onClick
import com.brasania.kissfm.R
import com.brasania.kissfm.models.Song

class PlaylistAdapter(private val listener: Listener) : RecyclerView.Adapter<PlaylistAdapter.ViewHolder>() {

    var songs: List<Song> = emptyList()

    override fun getItemCount() = songs.size

    /**
     * RecyclerView uses these ids only when stable ids are turned on.
     */
    override fun getItemId(position: Int) = songs[position].id.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.playlist_item, parent, false), listener)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        songs[position].apply {
            with(holder) {
                timeView.text = toTimeStr()
                artistView.text = artist
                nameView.text = name
                // The click handler is set again on every bind, so a recycled row reports the song
                // it now shows.
                itemView.onClick(ItemClickListener(holder, this@apply))
            }
        }
    }

    /**
     * Returns true only for a non-empty list where newList.minus(songs) is non-empty. An empty
     * list still clears the rows but returns false; otherwise the rows are left as they are.
     */
    fun updateSongs(newList: List<Song>) = if (newList.isEmpty()) {
        songs = newList; notifyDataSetChanged(); false
    } else if (newList.minus(songs).isNotEmpty()) {
        songs = newList; notifyDataSetChanged(); true
    } else {
        false
    }

    interface Listener {
        fun onSongClick(song: Song)
    }

    class ViewHolder(view: View, val listener: Listener) : RecyclerView.ViewHolder(view) {
        val timeView = view.findViewById<TextView>(R.id.time)
        val artistView = view.findViewById<TextView>(R.id.artist)
        val nameView = view.findViewById<TextView>(R.id.name)
    }

}
