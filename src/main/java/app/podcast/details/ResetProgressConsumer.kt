package app.podcast.details

import com.brasania.kissfm.models.EmptyPlaybackProgress
import com.brasania.kissfm.models.Podcast
import com.brasania.kissfm.models.Station
import s.a.s.e_2

class ResetProgressConsumer(
    private val viewModel: PodcastDetailsViewModel
) : e_2<Any> {

    override fun a(podcast: Any?) {
        podcast as Podcast
        // The podcast is shown without starting playback.
        viewModel.setPodcast(podcast, autoplay = false)
        // An empty progress for the podcast station type is published, so progress views reset.
        val progress = EmptyPlaybackProgress(Station.Type.KISS_PODCAST).copy()
        viewModel.playbackRepository.progressSubject.g(progress)
    }
}
