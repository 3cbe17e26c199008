package app.podcast.details

import app.download.KissDownloadManager
import app.repository.PlayerController
import app.repository.PodcastRepository
import app.util.SingleLiveEvent
import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.PlaybackProgress
import com.brasania.kissfm.models.PlayerState
import com.brasania.kissfm.models.Podcast
import com.brasania.kissfm.models.Station
import com.brasania.kissfm.models.Statistics
import app.lifecycle.e0
import app.lifecycle.v_2

class PodcastDetailsViewModel(

    internal val repository: PodcastRepository,
    internal val playbackRepository: PlayerController,
    internal val downloadManager: KissDownloadManager

) : e0() {


    internal val podcastsLiveData: v_2<List<Podcast>> = v_2()
    internal val currentPodcastLiveData: v_2<Podcast> = v_2()
    internal val playerStateLiveData: v_2<PlayerState> = v_2()
    internal val progressLiveData: v_2<PlaybackProgress> = v_2()
    internal val downloadProgressLiveData: v_2<Int> = v_2()
    internal val eventLiveData: SingleLiveEvent<Int> = SingleLiveEvent()

    /**
     * Must be assigned before startPlayback, observeDownloadState or the filters read it. An
     * earlier read throws UninitializedPropertyAccessException.
     */
    lateinit var currentPodcast: Podcast
    internal var playback: Playback = Playback()

    internal var podcasts: List<Podcast> = emptyList()

    private val disposables = s.a.r.b()

    companion object

    override fun b() {
        repository.disposables.d()
        disposables.d()
    }

    internal fun startPlayback() {
        // Playback is rebuilt unless this same podcast is paused on the podcast station. Only that
        // case resumes from the current position.
        if (!playback.station.isPodcast || playback.song.id != currentPodcast.id || !playback.isPaused) {
            Playback().apply {
                station = Station.getKissPodcast()
                song = currentPodcast
                playList = podcasts.map { it.toPlayerSource() }
                // The result is -1 when currentPodcast is not in podcasts, for example before the
                // list has loaded.
                playlistPosition = podcasts.indexOf(currentPodcast)
            }.let {
                playbackRepository.playbackManager.play(it)
            }
            // dao.value must be non-null, or !! throws NullPointerException.
            repository.dao.value!!.podcastId(currentPodcast.externalId)
                    .g(s.a.x.a.c)
                    .c {
                        // The callback reads currentPodcast when it runs, not when playback
                        // started.
                        repository.sendStatistics(
                                Statistics(currentPodcast.externalId, Statistics.Source.PODCAST,
                                        Statistics.Type.PLAY))
                    }
                    .d()
        } else {
            playbackRepository.playbackManager.resume()
        }
    }

    /**
     * autoplay defaults to true. Callers that only refresh the shown podcast must pass false.
     */
    fun setPodcast(podcast: Podcast, autoplay: Boolean = true) {
        currentPodcastLiveData.j(podcast)
        currentPodcast = podcast
        if (autoplay) {
            startPlayback()
        }
    }

    internal fun observeDownloadState() {
        // The addProgressListener call may return null. Nothing is observed then.
        if (currentPodcast.shouldTrackDownloadState()) {
            downloadManager.addProgressListener(currentPodcast.link)?.let { subject ->
                val disposable = subject
                    .w(
                        { downloadProgressLiveData.j(it) },
                        s.a.t.b.a.e_4,
                        s.a.t.b.a.c,
                        s.a.t.b.a.d)
                // Added to disposables so it is cleared together with this model's other
                // subscriptions.
                disposables.b(disposable)
            }
        }
    }
}
