/*
 * An RxJava Function that hands back the very list it receives, with no copy. Each case casts the
 * input to List, passes it through Intrinsics.checkNotNullParameter and returns the same
 * reference, so downstream code shares the caller's list object.
 */
package app.repository;

import java.util.List;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

/**
 * Returns its input list unchanged in every mode. The five shared instances differ only by mode,
 * and a mode outside 0 to 4 throws NullPointerException.
 */
public final class ListPassThrough<T, R> implements Function {
    public final int mode;
    /**
     * Every mode does the same work, so any of these instances can serve as an identity mapping
     * over lists.
     */
    public static final ListPassThrough IDENTITY_0 = new ListPassThrough<>(0);
    public static final ListPassThrough IDENTITY_1 = new ListPassThrough<>(1);
    public static final ListPassThrough IDENTITY_2 = new ListPassThrough<>(2);
    public static final ListPassThrough IDENTITY_3 = new ListPassThrough<>(3);
    public static final ListPassThrough IDENTITY_4 = new ListPassThrough<>(4);

    /**
     * Any int is accepted here; a bad mode is only noticed when apply runs.
     */
    public ListPassThrough(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(Object it) {
        switch(this.mode) {
            case 0: {
                // Input must be a List, or the cast fails with ClassCastException.
                List list = (List)it;
                // A null list fails at this check instead of being passed downstream.
                Intrinsics.checkNotNullParameter(list, "it");
                return list;
            }
            case 1: {
                List list = (List)it;
                Intrinsics.checkNotNullParameter(list, "it");
                return list;
            }
            case 2: {
                List list = (List)it;
                Intrinsics.checkNotNullParameter(list, "it");
                return list;
            }
            case 3: {
                List list = (List)it;
                Intrinsics.checkNotNullParameter(list, "it");
                return list;
            }
            case 4: {
                List list = (List)it;
                Intrinsics.checkNotNullParameter(list, "it");
                return list;
            }
            default:
                throw null;
        }
    }
}
