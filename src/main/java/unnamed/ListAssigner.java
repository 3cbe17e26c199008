package unnamed;

import java.util.List;

import s.a.s.e_2;

import app.chart.ChartViewModel;

/**
 * Mode 0 stores the list in ChartViewModel.charts and mode 1 passes it to chartsLiveData. Other
 * modes throw NullPointerException.
 */
public final class ListAssigner<T> implements e_2 {
    public final int mode;
    public final Object target;

    public ListAssigner(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void a(Object it) {
        switch(this.mode) {
            case 0:
                ((ChartViewModel)this.target).charts = (List)it;
                break;
            case 1:
                ((ChartViewModel)this.target).chartsLiveData.j((List)it);
                break;
            default:
                throw null;
        }

    }
}
