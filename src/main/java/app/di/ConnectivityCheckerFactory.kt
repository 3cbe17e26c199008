package app.di

import app.sleeptimer.ui.SleepTimerViewModel

internal object ConnectivityCheckerFactory : (y.a.c.m.a, y.a.c.j.a) -> SleepTimerViewModel {

    /**
     * Builds a new SleepTimerViewModel on each call, and params is unused.
     */
    override fun invoke(scope: y.a.c.m.a, params: y.a.c.j.a): SleepTimerViewModel {
        return SleepTimerViewModel(u.a0.o.b.y0.m.p1.c.d(scope))
    }
}
