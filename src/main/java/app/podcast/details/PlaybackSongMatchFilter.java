/*
 * Filters Playback items against a PodcastDetailsViewModel, with mode picking the test. Mode 0
 * keeps items whose song id equals the current podcast's external id. Mode 1 keeps items whose
 * state differs from the view model's stored playback. Mode 2 keeps items whose song id differs
 * from that external id.
 */
package app.podcast.details;

import com.brasania.kissfm.models.Playback;

import io.reactivex.functions.Predicate;

import kotlin.jvm.internal.Intrinsics;


public final class PlaybackSongMatchFilter<T> implements Predicate {
    public final int mode;
    public final Object target;

    public PlaybackSongMatchFilter(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean test(Object it) {
        switch(this.mode) {
            case 0: {
                Playback playback = (Playback)it;
                // A null item fails here with NullPointerException before any field is read.
                Intrinsics.checkNotNullExpressionValue(playback, "it");
                return playback.getSong().getId() == ((PodcastDetailsViewModel)this.target).currentPodcast.getExternalId();
            }
            case 1: {
                Playback playback = (Playback)it;
                Intrinsics.checkNotNullExpressionValue(playback, "it");
                // The view model's playback is read each time test runs, so the reference is
                // whatever it holds when the item arrives.
                return ((PodcastDetailsViewModel)this.target).playback.getState() != playback.getState();
            }
            case 2: {
                Playback playback = (Playback)it;
                Intrinsics.checkNotNullExpressionValue(playback, "it");
                return playback.getSong().getId() != ((PodcastDetailsViewModel)this.target).currentPodcast.getExternalId();
            }
            default:
                throw null;
        }
    }
}
