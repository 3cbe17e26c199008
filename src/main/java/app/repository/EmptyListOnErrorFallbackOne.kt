package app.repository

import com.brasania.kissfm.models.RalvoNexSong
import io.reactivex.functions.Function

internal object EmptyListOnErrorFallbackOne : Function<Throwable, List<RalvoNexSong>> {
    /**
     * Replaces any error with an empty song list so subscribers keep receiving.
     */
    override fun apply(it: Throwable) = emptyList<RalvoNexSong>()
}
