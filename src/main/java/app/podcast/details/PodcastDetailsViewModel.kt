package app.podcast.details

import app.download.KissDownloadManager
import app.repository.PlayerController
import app.repository.PodcastRepository
import app.util.SingleLiveEvent
import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.PlaybackProgress
import com.brasania.kissfm.models.PlayerCommand
import com.brasania.kissfm.models.PlayerState
import com.brasania.kissfm.models.Podcast
import com.brasania.kissfm.models.SeekPlaybackCommand
import com.brasania.kissfm.models.Station
import com.brasania.kissfm.models.Statistics
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.schedulers.Schedulers

class PodcastDetailsViewModel(

    @JvmField internal val repository: PodcastRepository,
    internal val playbackRepository: PlayerController,
    internal val downloadManager: KissDownloadManager

) : ViewModel() {


    internal val podcastsLiveData: MutableLiveData<List<Podcast>> = MutableLiveData()
    @JvmField internal val currentPodcastLiveData: MutableLiveData<Podcast> = MutableLiveData()
    internal val playerStateLiveData: MutableLiveData<PlayerState> = MutableLiveData()
    internal val progressLiveData: MutableLiveData<PlaybackProgress> = MutableLiveData()
    internal val downloadProgressLiveData: MutableLiveData<Int> = MutableLiveData()
    internal val eventLiveData: SingleLiveEvent<Int> = SingleLiveEvent()

    /**
     * Must be assigned before startPlayback, observeDownloadState or the filters read it. An
     * earlier read throws UninitializedPropertyAccessException.
     */
    lateinit var currentPodcast: Podcast
    @JvmField internal var playback: Playback = Playback()

    internal var podcasts: List<Podcast> = emptyList()

    private val disposables = CompositeDisposable()

    public override fun onCleared() {
        repository.disposables.dispose()
        disposables.dispose()
    }

    /**
     * Shows the podcast the screen was opened with and joins the screen to the stored podcasts and
     * to the player. The list loads on an io thread, so every LiveData here is posted.
     */
    fun setExternalPodcast(podcast: Podcast) {
        setPodcast(podcast, autoplay = false)
        val podcastList = repository.appDatabase.podcastDao().getPodcasts()
                .subscribeOn(Schedulers.io())
                .replay(1)
                .refCount()
        // The suggested list, which also swaps in the stored copy of the shown podcast
        disposables.add(podcastList.subscribe(PodcastListConsumer(this)))
        // Once the list is there to be the playlist, the podcast starts unless the player already
        // holds it, playing or paused (for example when the mini player opened this screen).
        disposables.add(Observables.combineLatest(playbackRepository.playbackSubject, podcastList)
                .take(1)
                .map(NotPlayingPodcastMapper(this))
                .subscribe(AutoplayConsumer(this)))
        // When the player moves on to another podcast of the list, the screen follows it. Only
        // playback changes trigger this, not list updates.
        disposables.add(playbackRepository.playbackSubject
                .filter(PodcastPlaybackFilter.ONE_PLAYBACK)
                .filter(PlaybackSongMatchFilter<Any>(2, this))
                .withLatestFrom(podcastList)
                .map(CurrentPodcastMapper)
                .filter(PositivePodcastFilter)
                .subscribe(ResetProgressConsumer(this)))
        // The player state, while the player holds this podcast
        disposables.add(playbackRepository.playbackSubject
                .filter(PodcastPlaybackFilter.ZERO_PLAYBACK)
                .filter(PlaybackSongMatchFilter<Any>(0, this))
                .filter(PlaybackSongMatchFilter<Any>(1, this))
                .subscribe(PlaybackUpdateConsumer(this)))
        // The playing position of this podcast
        disposables.add(playbackRepository.progressSubject
                .filter(KissPodcastTypeFilter)
                .filter(PodcastIdFilter(this))
                .subscribe(PlaybackProgressConsumer(this)))
        observeDownloadState()
    }

    fun play() {
        startPlayback()
    }

    fun pause() {
        playbackRepository.playbackManager.pause()
    }

    fun seek(progress: Int) {
        playbackRepository.playbackManager.commands.onNext(
                SeekPlaybackCommand(PlayerCommand.Command.SEEK, progress.toLong()))
    }

    /**
     * Prev and next move one row up or down the suggested list and play that podcast. At either
     * end of the list nothing happens.
     */
    fun setPrevPodcast() {
        podcasts.getOrNull(podcasts.indexOfFirst { it.externalId == currentPodcast.externalId } - 1)
                ?.let { setPodcast(it) }
    }

    fun setNextPodcast() {
        podcasts.getOrNull(podcasts.indexOfFirst { it.externalId == currentPodcast.externalId } + 1)
                ?.let { setPodcast(it) }
    }

    /**
     * The stored like moves first; then the LIKE statistic is queued and the podcast republished.
     */
    fun like() {
        currentPodcast.isLiked = true
        disposables.add(repository.updateLiked(currentPodcast.externalId, 1)
                .subscribeOn(Schedulers.io())
                .doOnSuccess(PodcastLikeSender<Any>(0, this))
                .subscribe(PodcastLikeSender<Any>(1, this)))
    }

    fun unlike() {
        currentPodcast.isLiked = false
        disposables.add(repository.updateLiked(currentPodcast.externalId, -1)
                .subscribeOn(Schedulers.io())
                .doOnSuccess(PodcastUnlikeSender<Any>(0, this))
                .subscribe(PodcastUnlikeSender<Any>(1, this)))
    }

    /**
     * The task enqueues the system download off the main thread; a failure reaches the error
     * dialog through eventLiveData.
     */
    fun download() {
        Single.fromCallable(PodcastDownloadTask(this))
                .subscribeOn(Schedulers.io())
                .subscribe(DownloadStartConsumer(this), DownloadErrorConsumer(this))
    }

    fun delete() {
        Single.fromCallable(DeletePodcastCallable(this))
                .subscribeOn(Schedulers.io())
                .subscribe(StartNetworkDownloadConsumer(this))
    }

    internal fun startPlayback() {
        // Playback is rebuilt unless this same podcast is paused on the podcast station. Only that
        // case resumes from the current position.
        if (!playback.station.isPodcast() || playback.song.id != currentPodcast.id || !playback.isPaused()) {
            Playback().apply {
                station = Station.KissPodcast
                song = currentPodcast
                playList = podcasts.map { it.toPlayerSource() }
                // The result is -1 when currentPodcast is not in podcasts, for example before the
                // list has loaded.
                playlistPosition = podcasts.indexOf(currentPodcast)
            }.let {
                playbackRepository.playbackManager.requestPlayback(it)
            }
            repository.appDatabase.podcastDao().markPlayed(currentPodcast.externalId)
                    .subscribeOn(Schedulers.io())
                    .doOnSuccess {
                        // The callback reads currentPodcast when it runs, not when playback
                        // started.
                        repository.sendStatistics(
                                Statistics(currentPodcast.externalId, Statistics.Source.PODCAST,
                                        Statistics.Type.PLAY))
                    }
                    .subscribe()
        } else {
            playbackRepository.playbackManager.resume()
        }
    }

    /**
     * autoplay defaults to true. Callers that only refresh the shown podcast must pass false.
     */
    fun setPodcast(podcast: Podcast, autoplay: Boolean = true) {
        currentPodcastLiveData.postValue(podcast)
        currentPodcast = podcast
        if (autoplay) {
            startPlayback()
        }
    }

    internal fun observeDownloadState() {
        // progressSubject returns null for an untracked link. Nothing is observed then.
        if (currentPodcast.shouldTrackDownloadState()) {
            downloadManager.progressSubject(currentPodcast.link)?.let { subject ->
                val disposable = subject
                    .subscribe { downloadProgressLiveData.postValue(it) }
                // Added to disposables so it is cleared together with this model's other
                // subscriptions.
                disposables.add(disposable)
            }
        }
    }
}
