/*
 * Converts fetched metadata into songs, with one KissOneSong per entry of its songs list, in the
 * same order.
 */
package app.repository

import com.brasania.kissfm.models.KissOneMetadata
import com.brasania.kissfm.models.KissOneSong
import io.reactivex.functions.Function

internal object SongListMapper : Function<KissOneMetadata, List<KissOneSong>> {
    override fun apply(it: KissOneMetadata) =
            it.songs.map { KissOneSong.fromSong(it) }
}
