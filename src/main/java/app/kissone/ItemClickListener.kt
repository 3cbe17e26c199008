/*
 * Ties one song to one row, so a tap on that row calls the holder's listener's onSongClick with
 * that song.
 */
package app.kissone

import android.view.View
import com.brasania.kissfm.models.Song

class ItemClickListener(private val holder: PlaylistAdapter.ViewHolder, private val song: Song) : (View) -> Unit {

    override fun invoke(view: View) = holder.listener.onSongClick(song)

}
