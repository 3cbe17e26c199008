/*
 * A consumer that ignores its input and acts on the PodcastDetailsViewModel held in target,
 * reading its currentPodcast in both modes. Mode 0 builds a LIKE statistics record from that
 * podcast's external id and sends it through the view model's repository. Mode 1 republishes the
 * same podcast to currentPodcastLiveData so observers refresh. The podcast must be set on the view
 * model before accept runs.
 */
package app.podcast.details;

import com.brasania.kissfm.models.Podcast;
import com.brasania.kissfm.models.Statistics;

import app.repository.PodcastRepository;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

/**
 * Works like PodcastUnlikeSender, except that mode 0 sends LIKE with value 1 instead of -1. Mode 1
 * is the same.
 */
public final class PodcastLikeSender<T> implements Consumer {
    /**
     * Any value other than 0 or 1 makes accept throw NullPointerException.
     */
    public final int mode;
    /**
     * Must be a PodcastDetailsViewModel, or the cast in accept fails with ClassCastException.
     */
    public final Object target;

    public PodcastLikeSender(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void accept(Object it) {
        switch(this.mode) {
            case 0: {
                PodcastDetailsViewModel viewModel = (PodcastDetailsViewModel)this.target;
                PodcastRepository repository = viewModel.repository;
                Podcast podcast = viewModel.currentPodcast;
                // The podcast must be set on the view model. Otherwise Intrinsics.throwUninitializedPropertyAccessException runs and throw
                // null raises NullPointerException.
                if (podcast == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("podcast");
                    throw null;
                }
                repository.sendStatistics(new Statistics(podcast.getExternalId(), Statistics.Source.PODCAST, Statistics.Type.LIKE, 1));
                break;
            }
            case 1: {
                PodcastDetailsViewModel viewModel = (PodcastDetailsViewModel)this.target;
                MutableLiveData<Podcast> liveData = viewModel.currentPodcastLiveData;
                Podcast podcast = viewModel.currentPodcast;
                // Same guard as mode 0, so nothing is posted when the podcast is missing.
                if (podcast == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("podcast");
                    throw null;
                }
                // postValue queues delivery to the main thread, so accept may run on a background
                // thread.
                liveData.postValue(podcast);
                break;
            }
            default:
                throw null;
        }

    }
}
