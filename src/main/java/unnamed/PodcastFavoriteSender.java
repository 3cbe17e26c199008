package unnamed;

import com.brasania.kissfm.models.Podcast;
import com.brasania.kissfm.models.Statistics;

import app.podcast.details.PodcastDetailsViewModel;

import app.repository.PodcastRepository;

import app.lifecycle.v_2;

import s.a.s.e_2;

/**
 * Works like PodcastLikeSender, except that mode 0 sends LIKE with value 1 instead of -1. Mode 1
 * is the same.
 */
public final class PodcastFavoriteSender<T> implements e_2 {
    public final int mode;
    public final Object target;

    public PodcastFavoriteSender(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void a(Object it) {
        switch(this.mode) {
            case 0: {
                PodcastDetailsViewModel viewModel = (PodcastDetailsViewModel)this.target;
                PodcastRepository repository = viewModel.repository;
                Podcast podcast = viewModel.podcast;
                // The podcast must be set on the view model. Otherwise u.w.c.j.k runs and throw
                // null raises NullPointerException.
                if (podcast == null) {
                    u.w.c.j.k("podcast");
                    throw null;
                }
                repository.sendStatistics(new Statistics(podcast.getExternalId(), Statistics.Source.PODCAST, Statistics.Type.LIKE, 1));
                break;
            }
            case 1: {
                PodcastDetailsViewModel viewModel = (PodcastDetailsViewModel)this.target;
                v_2<Podcast> liveData = viewModel.currentPodcastLiveData;
                Podcast podcast = viewModel.podcast;
                if (podcast == null) {
                    u.w.c.j.k("podcast");
                    throw null;
                }
                liveData.j(podcast);
                break;
            }
            default:
                throw null;
        }

    }
}
