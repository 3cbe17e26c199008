package app.podcast.details

import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.Podcast
import io.reactivex.functions.Function

object CurrentPodcastMapper: Function<Any, Any> {

    override fun apply(t: Any): Any {
        t as Pair<Playback, List<Podcast>>
        // The playback song id is matched against externalId. With no match, this returns an empty
        // Podcast rather than null.
        return t.second.firstOrNull { it.externalId == t.first.song.id } ?: Podcast()
    }
}
