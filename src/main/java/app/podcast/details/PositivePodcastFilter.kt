package app.podcast.details

import com.brasania.kissfm.models.Podcast
import io.reactivex.functions.Predicate

object PositivePodcastFilter : Predicate<Any> {

    override fun test(podcast: Any): Boolean {
        // Only ids above zero pass. Zero and negative ids are dropped.
        return (podcast as Podcast).id > 0
    }
}
