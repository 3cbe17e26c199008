/*
 * Republishes the song list held by one StationRepository subject, chosen by mode in this order: 0
 * getBlackSongs, 1 getDeepSongs, 2 getDigitalSongs, 3 getTrendzSongs, 4 getUkraineSongs. The
 * incoming item is ignored.
 */
package app.repository;

import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import kotlin.collections.CollectionsKt;


public final class ListFallbackSetter<T> implements Consumer {
    public final int mode;
    public final Object target;

    // Re-emits the subject's current list, or an empty list when it holds none.
    @Override
    public final void accept(Object it) {
        switch(this.mode) {
            case 0: {
                BehaviorSubject subject = ((StationRepository)this.target).getBlackSongs();
                // getValue is null when the subject has never received an item.
                List list = (List)subject.getValue();
                // Every current subscriber gets the list again even if it is unchanged; a subject
                // that had no value now holds an empty list, so later getValue calls return
                // non-null.
                subject.onNext(list == null ? CollectionsKt.emptyList() : list);
                break;
            }
            case 1: {
                BehaviorSubject subject = ((StationRepository)this.target).getDeepSongs();
                List list = (List)subject.getValue();
                subject.onNext(list == null ? CollectionsKt.emptyList() : list);
                break;
            }
            case 2: {
                BehaviorSubject subject = ((StationRepository)this.target).getDigitalSongs();
                List list = (List)subject.getValue();
                subject.onNext(list == null ? CollectionsKt.emptyList() : list);
                break;
            }
            case 3: {
                BehaviorSubject subject = ((StationRepository)this.target).getTrendzSongs();
                List list = (List)subject.getValue();
                subject.onNext(list == null ? CollectionsKt.emptyList() : list);
                break;
            }
            case 4: {
                BehaviorSubject subject = ((StationRepository)this.target).getUkraineSongs();
                List list = (List)subject.getValue();
                subject.onNext(list == null ? CollectionsKt.emptyList() : list);
                break;
            }
            default:
                // Modes outside 0 to 4 throw NullPointerException.
                throw null;
        }

    }

    /**
     * target must be a StationRepository, or accept fails with ClassCastException.
     */
    public ListFallbackSetter(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
}
