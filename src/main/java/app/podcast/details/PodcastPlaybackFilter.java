/*
 * Keeps only Playback items whose station is a podcast; ZERO_PLAYBACK and ONE_PLAYBACK are shared
 * instances for modes 0 and 1, which run the same test.
 */
package app.podcast.details;

import com.brasania.kissfm.models.Playback;

import io.reactivex.functions.Predicate;

import kotlin.jvm.internal.Intrinsics;

public final class PodcastPlaybackFilter<T> implements Predicate {
    public final int mode;
    /**
     * The filter holds nothing but its final mode, so one instance per mode can be reused by every
     * stream.
     */
    public static final PodcastPlaybackFilter ZERO_PLAYBACK = new PodcastPlaybackFilter<>(0);
    public static final PodcastPlaybackFilter ONE_PLAYBACK = new PodcastPlaybackFilter<>(1);

    public PodcastPlaybackFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean test(Object it) {
        switch(this.mode) {
            case 0: {
                Playback playback = (Playback)it;
                Intrinsics.checkNotNullExpressionValue(playback, "it");
                return playback.getStation().isPodcast();
            }
            case 1: {
                Playback playback = (Playback)it;
                Intrinsics.checkNotNullExpressionValue(playback, "it");
                return playback.getStation().isPodcast();
            }
            default:
                // Any mode other than 0 or 1 throws NullPointerException.
                throw null;
        }
    }
}
