package unnamed;

import com.brasania.kissfm.models.Station;

/**
 * Passes a pair only when its g value is the station type for the mode: 0 black, 1 deep, 2
 * digital, 3 trendz, 4 ukraine. Other modes throw NullPointerException.
 */
public final class StationTypeFilter<T> implements s.a.s.g {
    public final int mode;
    public static final StationTypeFilter ZERO_TYPE = new StationTypeFilter<>(0);
    public static final StationTypeFilter ONE_TYPE = new StationTypeFilter<>(1);
    public static final StationTypeFilter TWO_TYPE = new StationTypeFilter<>(2);
    public static final StationTypeFilter THREE_TYPE = new StationTypeFilter<>(3);
    public static final StationTypeFilter FOUR_TYPE = new StationTypeFilter<>(4);

    public StationTypeFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean a(Object it) {
        switch(this.mode) {
            case 0: {
                u.j pair = (u.j)it;
                u.w.c.j.e(pair, "it");
                // Enum constants compare by identity, so == is exact and a null g yields false.
                return (Station.Type)pair.g == Station.Type.KISS_BLACK;
            }
            case 1: {
                u.j pair = (u.j)it;
                u.w.c.j.e(pair, "it");
                return (Station.Type)pair.g == Station.Type.KISS_DEEP;
            }
            case 2: {
                u.j pair = (u.j)it;
                u.w.c.j.e(pair, "it");
                return (Station.Type)pair.g == Station.Type.KISS_DIGITAL;
            }
            case 3: {
                u.j pair = (u.j)it;
                u.w.c.j.e(pair, "it");
                return (Station.Type)pair.g == Station.Type.KISS_TRENDZ;
            }
            case 4: {
                u.j pair = (u.j)it;
                u.w.c.j.e(pair, "it");
                return (Station.Type)pair.g == Station.Type.KISS_UKRAINE;
            }
            default:
                throw null;
        }
    }
}
