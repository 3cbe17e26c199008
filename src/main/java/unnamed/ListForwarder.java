package unnamed;

import java.util.List;

import s.a.s.e_2;

import app.repository.StationRepository;

/**
 * Pushes each received list into the StationRepository song subject chosen by mode, 0 black
 * through 4 ukraine. A null value casts without error and is passed on as it is.
 */
public final class ListForwarder<T> implements e_2 {
    public final int mode;
    public final Object target;

    @Override
    public final void a(Object it) {
        switch(this.mode) {
            case 0:
                ((StationRepository)this.target).blackSongs.g((List)it);
                break;
            case 1:
                ((StationRepository)this.target).deepSongs.g((List)it);
                break;
            case 2:
                ((StationRepository)this.target).digitalSongs.g((List)it);
                break;
            case 3:
                ((StationRepository)this.target).trendzSongs.g((List)it);
                break;
            case 4:
                ((StationRepository)this.target).ukraineSongs.g((List)it);
                break;
            default:
                throw null;
        }

    }

    public ListForwarder(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
}
