/*
 * Turns any error into an empty song list, for use as an Rx error fallback.
 */
package app.repository

import com.brasania.kissfm.models.KissTwoSong
import io.reactivex.functions.Function

internal object EmptyBlackSongsFallback : Function<Throwable, List<KissTwoSong>> {
    override fun apply(it: Throwable) = emptyList<KissTwoSong>()
}
