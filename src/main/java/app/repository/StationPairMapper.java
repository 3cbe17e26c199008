package app.repository;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * Maps each pair to a song request for the station chosen by mode. The pair is passed only to
 * Intrinsics.checkNotNullParameter and is otherwise unused.
 */
public final class StationPairMapper<T, R> implements Function {
    public final int mode;
    public final Object target;

    public StationPairMapper(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    // Loads the station's songs from the primary source, retrying twice before switching to the backup.
    @Override
    public final Object apply(Object it) {
        Observable songs;
        // A new request chain is built on every call. Nothing is cached between emissions.
        switch(this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter((Pair)it, "it");
                songs = ((StationRepository)this.target).getApiService().getKissService().fetchBlackSongs().retry(2L).onErrorResumeNext(((StationRepository)this.target).getApiService().getRadioDevsService().fetchBlackMetadata());
                // Each mode pairs its getter with its own fallback. For example, mode 2 uses
                // getDigitalSongs with EmptyDigitalSongsFallback. Keep mode, getter and
                // fallback aligned when adding a station.
                return songs.onErrorReturn(EmptyBlackSongsFallback.INSTANCE);
            case 1:
                Intrinsics.checkNotNullParameter((Pair)it, "it");
                songs = ((StationRepository)this.target).getApiService().getKissService().fetchDeepSongs().retry(2L).onErrorResumeNext(((StationRepository)this.target).getApiService().getRadioDevsService().fetchDeepMetadata());
                return songs.onErrorReturn(EmptyDeepSongsFallback.INSTANCE);
            case 2:
                Intrinsics.checkNotNullParameter((Pair)it, "it");
                songs = ((StationRepository)this.target).getApiService().getKissService().fetchDigitalSongs().retry(2L).onErrorResumeNext(((StationRepository)this.target).getApiService().getRadioDevsService().fetchDigitalMetadata());
                return songs.onErrorReturn(EmptyDigitalSongsFallback.INSTANCE);
            case 3:
                Intrinsics.checkNotNullParameter((Pair)it, "it");
                songs = ((StationRepository)this.target).getApiService().getKissService().fetchTrendzSongs().retry(2L).onErrorResumeNext(((StationRepository)this.target).getApiService().getRadioDevsService().fetchTrendzMetadata());
                return songs.onErrorReturn(EmptyTrendzSongsFallback.INSTANCE);
            case 4:
                Intrinsics.checkNotNullParameter((Pair)it, "it");
                songs = ((StationRepository)this.target).getApiService().getKissService().fetchUkraineSongs().retry(2L).onErrorResumeNext(((StationRepository)this.target).getApiService().getRadioDevsService().fetchUkraineMetadata());
                return songs.onErrorReturn(EmptyUkraineSongsFallback.INSTANCE);
            default:
                throw null;
        }
    }
}
