package app.podcast.details

import com.brasania.kissfm.models.Podcast
import s.a.s.g

object PositivePodcastFilter : g<Any> {

    override fun a(podcast: Any?): Boolean {
        // Only ids above zero pass. Zero and negative ids are dropped.
        return (podcast as Podcast).id > 0
    }
}
