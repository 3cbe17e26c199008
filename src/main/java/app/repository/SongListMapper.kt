package app.repository

import com.brasania.kissfm.models.RalvoNexMetadata
import com.brasania.kissfm.models.RalvoNexSong
import io.reactivex.functions.Function

internal object SongListMapper : Function<RalvoNexMetadata, List<RalvoNexSong>> {
    /**
     * Converts each song in order. Metadata with no songs gives an empty list.
     */
    override fun apply(it: RalvoNexMetadata) =
            it.songs.map { RalvoNexSong.fromSong(it) }
}
