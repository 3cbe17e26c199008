/*
 * Passes progress only when its id equals the shown podcast's externalId, hiding other podcasts'
 * positions.
 */
package app.podcast.details

import com.brasania.kissfm.models.PlaybackProgress
import io.reactivex.functions.Predicate

class PodcastIdFilter(
    private val viewModel: PodcastDetailsViewModel
) : Predicate<PlaybackProgress> {

    override fun test(progress: PlaybackProgress): Boolean {
        return progress.id == viewModel.currentPodcast.externalId
    }
}
