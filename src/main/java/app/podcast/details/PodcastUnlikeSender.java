/*
 * Acts for a PodcastDetailsViewModel and ignores the stream item itself. Mode 0 reports an unlike
 * statistic for the current podcast through the repository. Mode 1 posts the current podcast to
 * its LiveData again, so observers receive it once more. Any other mode throws
 * NullPointerException.
 */
package app.podcast.details;

import com.brasania.kissfm.models.Podcast;
import com.brasania.kissfm.models.Statistics;

import app.repository.PodcastRepository;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

public final class PodcastUnlikeSender<T> implements Consumer {
    public final int mode;
    public final Object target;

    public PodcastUnlikeSender(int mode, Object target) {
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
                // currentPodcast must be set before this runs; when it is null, Kotlin's
                // UninitializedPropertyAccessException names "podcast", and the throw null after
                // it is never reached.
                if (podcast == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("podcast");
                    throw null;
                }
                // Sends a LIKE statistic with value -1 for the podcast's external id.
                // PodcastLikeSender sends the same type with 1.
                repository.sendStatistics(new Statistics(podcast.getExternalId(), Statistics.Source.PODCAST, Statistics.Type.LIKE, -1));
                break;
            }
            case 1: {
                PodcastDetailsViewModel viewModel = (PodcastDetailsViewModel)this.target;
                MutableLiveData<Podcast> liveData = viewModel.currentPodcastLiveData;
                Podcast podcast = viewModel.currentPodcast;
                if (podcast == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("podcast");
                    throw null;
                }
                // postValue lets this run off the main thread; observers get the value later on
                // the main thread.
                liveData.postValue(podcast);
                break;
            }
            default:
                throw null;
        }

    }
}
