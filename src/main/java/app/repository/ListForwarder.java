/*
 * Pushes each emitted song list into the StationRepository subject chosen by mode, in the same 0
 * to 4 order as ListFallbackSetter: getBlackSongs, getDeepSongs, getDigitalSongs, getTrendzSongs,
 * getUkraineSongs.
 */
package app.repository;

import java.util.List;

import io.reactivex.functions.Consumer;


public final class ListForwarder<T> implements Consumer {
    public final int mode;
    public final Object target;

    @Override
    public final void accept(Object it) {
        switch(this.mode) {
            case 0:
                ((StationRepository)this.target).getBlackSongs().onNext((List)it);
                break;
            case 1:
                ((StationRepository)this.target).getDeepSongs().onNext((List)it);
                break;
            case 2:
                ((StationRepository)this.target).getDigitalSongs().onNext((List)it);
                break;
            case 3:
                ((StationRepository)this.target).getTrendzSongs().onNext((List)it);
                break;
            case 4:
                ((StationRepository)this.target).getUkraineSongs().onNext((List)it);
                break;
            default:
                // Any other mode throws NullPointerException.
                throw null;
        }

    }

    public ListForwarder(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
}
