/*
 * Predicate for RxJava filter steps that passes a song list only when it holds at least one
 * element. Each instance keeps the mode given at construction, and test switches on it; the static
 * instances are shareable across streams because the final mode is their only state.
 */
package app.repository;

import java.util.List;

import io.reactivex.functions.Predicate;
import kotlin.jvm.internal.Intrinsics;

/**
 * All five modes keep non-empty lists and drop empty ones. The modes differ only to match the
 * per-station pipelines. A non-List input throws ClassCastException.
 */
public final class NonEmptySongListFilter<T> implements Predicate {
    public final int mode;
    public static final NonEmptySongListFilter ZERO_LIST = new NonEmptySongListFilter<>(0);
    public static final NonEmptySongListFilter ONE_LIST = new NonEmptySongListFilter<>(1);
    public static final NonEmptySongListFilter TWO_LIST = new NonEmptySongListFilter<>(2);
    public static final NonEmptySongListFilter THREE_LIST = new NonEmptySongListFilter<>(3);
    public static final NonEmptySongListFilter FOUR_LIST = new NonEmptySongListFilter<>(4);

    /**
     * Any int is accepted here; a mode outside 0 to 4 fails only when test runs.
     */
    public NonEmptySongListFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean test(Object it) {
        switch(this.mode) {
            case 0: {
                List list = (List)it;
                // A null argument fails this check with an exception instead of being treated as
                // an empty list.
                Intrinsics.checkNotNullParameter(list, "it");
                return !list.isEmpty();
            }
            case 1: {
                List list = (List)it;
                Intrinsics.checkNotNullParameter(list, "it");
                return !list.isEmpty();
            }
            case 2: {
                List list = (List)it;
                Intrinsics.checkNotNullParameter(list, "it");
                return !list.isEmpty();
            }
            case 3: {
                List list = (List)it;
                Intrinsics.checkNotNullParameter(list, "it");
                return !list.isEmpty();
            }
            case 4: {
                List list = (List)it;
                Intrinsics.checkNotNullParameter(list, "it");
                return !list.isEmpty();
            }
            default:
                // throw null raises NullPointerException, so an unknown mode makes the filter step
                // end its stream with an error.
                throw null;
        }
    }
}
