/*
 * Passes only podcasts with a positive id; zero or negative ids are dropped.
 */
package app.podcast.details

import com.brasania.kissfm.models.Podcast
import io.reactivex.functions.Predicate

object PositivePodcastFilter : Predicate<Podcast> {

    override fun test(podcast: Podcast): Boolean {
        return podcast.id > 0
    }
}
