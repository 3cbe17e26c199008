/*
 * Routes each emitted list into a ChartViewModel chosen by mode: mode 0 stores it via setCharts,
 * and mode 1 posts it to the charts LiveData.
 */
package app.chart;

import java.util.List;

import io.reactivex.functions.Consumer;


public final class ListAssigner<T> implements Consumer {
    public final int mode;
    public final Object target;

    public ListAssigner(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void accept(Object it) {
        switch(this.mode) {
            case 0:
                ((ChartViewModel)this.target).setCharts((List)it);
                break;
            case 1:
                ((ChartViewModel)this.target).getChartsLiveData().postValue((List)it);
                break;
            default:
                // Any other mode throws NullPointerException.
                throw null;
        }

    }
}
