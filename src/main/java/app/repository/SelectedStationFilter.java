/*
 * An RxJava Predicate that keeps only pairs whose first value is one station type, chosen by the
 * instance's mode. The five static instances cover modes 0 to 4 and hold no state beyond the final
 * mode, so one instance can serve any number of streams at once. test reads the mode again on
 * every call.
 */
package app.repository;

import com.brasania.kissfm.models.Station;

import io.reactivex.functions.Predicate;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * Passes a pair only when its first value is the station type for the mode: 0 black, 1 deep, 2
 * digital, 3 trendz, 4 ukraine. Other modes throw NullPointerException.
 */
public final class SelectedStationFilter<T> implements Predicate {
    /**
     * Fixed at construction and read only inside test, so a mode outside 0 to 4 fails when the
     * first item arrives, not when the filter is built.
     */
    public final int mode;
    public static final SelectedStationFilter ZERO_TYPE = new SelectedStationFilter<>(0);
    public static final SelectedStationFilter ONE_TYPE = new SelectedStationFilter<>(1);
    public static final SelectedStationFilter TWO_TYPE = new SelectedStationFilter<>(2);
    public static final SelectedStationFilter THREE_TYPE = new SelectedStationFilter<>(3);
    public static final SelectedStationFilter FOUR_TYPE = new SelectedStationFilter<>(4);

    public SelectedStationFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean test(Object it) {
        switch(this.mode) {
            case 0: {
                // The cast comes before the null check, so a non-Pair input fails with
                // ClassCastException, while a null input passes the cast and is stopped by
                // checkNotNullParameter.
                Pair pair = (Pair)it;
                Intrinsics.checkNotNullParameter(pair, "it");
                // Enum constants compare by identity, so == is exact and a null first value yields false.
                return (Station.Type)pair.getFirst() == Station.Type.KISS_BLACK;
            }
            case 1: {
                Pair pair = (Pair)it;
                Intrinsics.checkNotNullParameter(pair, "it");
                return (Station.Type)pair.getFirst() == Station.Type.KISS_DEEP;
            }
            case 2: {
                Pair pair = (Pair)it;
                Intrinsics.checkNotNullParameter(pair, "it");
                return (Station.Type)pair.getFirst() == Station.Type.KISS_DIGITAL;
            }
            case 3: {
                Pair pair = (Pair)it;
                Intrinsics.checkNotNullParameter(pair, "it");
                return (Station.Type)pair.getFirst() == Station.Type.KISS_TRENDZ;
            }
            case 4: {
                Pair pair = (Pair)it;
                Intrinsics.checkNotNullParameter(pair, "it");
                return (Station.Type)pair.getFirst() == Station.Type.KISS_UKRAINE;
            }
            default:
                throw null;
        }
    }
}
