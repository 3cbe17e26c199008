package unnamed;

import app.repository.EmptyListOnErrorFallbackFive;
import app.repository.EmptyListOnErrorFallbackFour;
import app.repository.EmptyListOnErrorFallbackOne;
import app.repository.EmptyListOnErrorFallbackThree;
import app.repository.EmptyListOnErrorFallbackTwo;
import app.repository.StationRepository;

import s.a.t.e.c.s_2;

/**
 * Maps each pair to a song request for the station chosen by mode. The pair is passed only to
 * u.w.c.j.e and is otherwise unused.
 */
public final class StationPairMapper<T, R> implements s.a.s.f {
    public final int mode;
    public final Object target;

    public StationPairMapper(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    // Loads the station's songs from the primary source, retrying twice before switching to the backup.
    @Override
    public final Object a(Object it) {
        s.a.f songs;
        // A new request chain is built on every call. Nothing is cached between emissions.
        switch(this.mode) {
            case 0:
                u.w.c.j.e((u.j)it, "it");
                songs = ((StationRepository)this.target).apiService.primarySongs.getBlackSongs().t(2L).r(((StationRepository)this.target).apiService.backupSongs.getBlackSongs());
                // Each mode pairs its getter with its own fallback. For example, mode 2 uses
                // getDigitalSongs with EmptyListOnErrorFallbackThree. Keep mode, getter and
                // fallback aligned when adding a station.
                return new s_2<>(songs, EmptyListOnErrorFallbackOne.INSTANCE);
            case 1:
                u.w.c.j.e((u.j)it, "it");
                songs = ((StationRepository)this.target).apiService.primarySongs.getDeepSongs().t(2L).r(((StationRepository)this.target).apiService.backupSongs.getDeepSongs());
                return new s_2<>(songs, EmptyListOnErrorFallbackTwo.INSTANCE);
            case 2:
                u.w.c.j.e((u.j)it, "it");
                songs = ((StationRepository)this.target).apiService.primarySongs.getDigitalSongs().t(2L).r(((StationRepository)this.target).apiService.backupSongs.getDigitalSongs());
                return new s_2<>(songs, EmptyListOnErrorFallbackThree.INSTANCE);
            case 3:
                u.w.c.j.e((u.j)it, "it");
                songs = ((StationRepository)this.target).apiService.primarySongs.getTrendzSongs().t(2L).r(((StationRepository)this.target).apiService.backupSongs.getTrendzSongs());
                return new s_2<>(songs, EmptyListOnErrorFallbackFour.INSTANCE);
            case 4:
                u.w.c.j.e((u.j)it, "it");
                songs = ((StationRepository)this.target).apiService.primarySongs.getUkraineSongs().t(2L).r(((StationRepository)this.target).apiService.backupSongs.getUkraineSongs());
                return new s_2<>(songs, EmptyListOnErrorFallbackFive.INSTANCE);
            default:
                throw null;
        }
    }
}
