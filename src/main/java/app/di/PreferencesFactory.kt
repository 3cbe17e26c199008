package app.di

import app.repository.SettingsStore

internal object PreferencesFactory : (y.a.c.m.a, y.a.c.j.a) -> SettingsStore {

    /**
     * Builds a new SettingsStore on each call, and params is never read.
     */
    override fun invoke(scope: y.a.c.m.a, params: y.a.c.j.a): SettingsStore {
        return SettingsStore(u.a0.o.b.y0.m.p1.c.d(scope))
    }
}
