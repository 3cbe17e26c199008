package app.repository

import com.brasania.kissfm.models.Video
import io.reactivex.functions.Function

internal object EmptyDigitalSongsFallback : Function<Throwable, List<Video>> {
    /**
     * Replaces any error with an empty video list so the stream continues.
     */
    override fun apply(it: Throwable) = emptyList<Video>()
}
