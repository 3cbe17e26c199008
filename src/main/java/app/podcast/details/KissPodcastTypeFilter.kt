package app.podcast.details

import com.brasania.kissfm.models.PlaybackProgress
import com.brasania.kissfm.models.Station
import io.reactivex.functions.Predicate

object KissPodcastTypeFilter: Predicate<Any> {

    override fun test(progress: Any): Boolean {
        // Only progress for the podcast station type passes. Null or other types throw on the
        // cast.
        progress as PlaybackProgress
        return progress.stationType == Station.Type.KISS_PODCAST
    }
}
