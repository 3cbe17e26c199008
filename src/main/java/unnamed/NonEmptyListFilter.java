package unnamed;

import java.util.List;

import io.reactivex.functions.Predicate;
import kotlin.jvm.internal.Intrinsics;

/**
 * All five modes keep non-empty lists and drop empty ones. The modes differ only to match the
 * per-station pipelines. A non-List input throws ClassCastException.
 */
public final class NonEmptyListFilter<T> implements Predicate {
    public final int mode;
    public static final NonEmptyListFilter ZERO_LIST = new NonEmptyListFilter<>(0);
    public static final NonEmptyListFilter ONE_LIST = new NonEmptyListFilter<>(1);
    public static final NonEmptyListFilter TWO_LIST = new NonEmptyListFilter<>(2);
    public static final NonEmptyListFilter THREE_LIST = new NonEmptyListFilter<>(3);
    public static final NonEmptyListFilter FOUR_LIST = new NonEmptyListFilter<>(4);

    public NonEmptyListFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean test(Object it) {
        switch(this.mode) {
            case 0: {
                List list = (List)it;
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
                throw null;
        }
    }
}
