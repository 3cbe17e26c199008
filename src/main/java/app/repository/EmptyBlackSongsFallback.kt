package app.repository

import com.brasania.kissfm.models.KissOneSong
import io.reactivex.functions.Function

internal object EmptyBlackSongsFallback : Function<Throwable, List<KissOneSong>> {
    /**
     * Replaces any error with an empty song list so subscribers keep receiving.
     */
    override fun apply(it: Throwable) = emptyList<KissOneSong>()
}
