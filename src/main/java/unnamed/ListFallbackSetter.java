package unnamed;

import java.util.List;

import s.a.s.e_2;

import u.r.w_2;

import app.repository.StationRepository;

/**
 * The mode picks the StationRepository song subject: 0 black, 1 deep, 2 digital, 3 trendz, 4
 * ukraine, as in ListForwarder and StationPairMapper. The incoming value is ignored.
 */
public final class ListFallbackSetter<T> implements e_2 {
    public final int mode;
    public final Object target;

    // Re-emits the subject's current list, or an empty list when it holds none.
    @Override
    public final void a(Object it) {
        switch(this.mode) {
            case 0: {
                s.a.y.a subject = ((StationRepository)this.target).blackSongs;
                // Casting null to List is allowed, so a subject with no value reaches the fallback
                // instead of failing here.
                List list = (List)subject.F();
                subject.g(list == null ? w_2.f : list);
                break;
            }
            case 1: {
                s.a.y.a subject = ((StationRepository)this.target).deepSongs;
                List list = (List)subject.F();
                subject.g(list == null ? w_2.f : list);
                break;
            }
            case 2: {
                s.a.y.a subject = ((StationRepository)this.target).digitalSongs;
                List list = (List)subject.F();
                subject.g(list == null ? w_2.f : list);
                break;
            }
            case 3: {
                s.a.y.a subject = ((StationRepository)this.target).trendzSongs;
                List list = (List)subject.F();
                subject.g(list == null ? w_2.f : list);
                break;
            }
            case 4: {
                s.a.y.a subject = ((StationRepository)this.target).ukraineSongs;
                List list = (List)subject.F();
                subject.g(list == null ? w_2.f : list);
                break;
            }
            default:
                throw null;
        }

    }

    public ListFallbackSetter(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
}
