package app.podcast.details

import com.brasania.kissfm.models.PlaybackProgress
import com.brasania.kissfm.models.Station
import io.reactivex.functions.Predicate

object KissPodcastTypeFilter: Predicate<PlaybackProgress> {

    override fun test(progress: PlaybackProgress): Boolean {
        // Only progress for the podcast station type passes.
        return progress.stationType == Station.Type.KISS_PODCAST
    }
}
