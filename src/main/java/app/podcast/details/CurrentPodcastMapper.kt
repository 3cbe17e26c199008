/*
 * Picks the listed podcast whose externalId equals the playing song's id, or a new empty Podcast
 * when none matches.
 */
package app.podcast.details

import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.Podcast
import io.reactivex.functions.Function

object CurrentPodcastMapper: Function<Pair<Playback, List<Podcast>>, Podcast> {

    override fun apply(t: Pair<Playback, List<Podcast>>): Podcast {
        return t.second.firstOrNull { it.externalId == t.first.song.id } ?: Podcast()
    }
}
