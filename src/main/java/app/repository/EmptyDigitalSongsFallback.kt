package app.repository

import com.brasania.kissfm.models.KissTwoSong
import io.reactivex.functions.Function

internal object EmptyDigitalSongsFallback : Function<Throwable, List<KissTwoSong>> {
    /**
     * Replaces any error with an empty song list so the stream continues.
     */
    override fun apply(it: Throwable) = emptyList<KissTwoSong>()
}
