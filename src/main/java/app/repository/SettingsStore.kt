package app.repository

import android.content.Context
import android.content.SharedPreferences

class SettingsStore(
    context: Context,
) {
    val prefs: SharedPreferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
    val changesSubject = s.a.y.b<String>()
    /**
     * Kept in a property because SharedPreferences holds registered listeners only weakly. Every
     * changed key is republished on changesSubject.
     */
    val prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        changesSubject.g(key)
    }

    init {
        prefs.registerOnSharedPreferenceChangeListener(prefsListener)
    }

    companion object {
        const val KEY_CHART_TOP10_UPDATED_AT = "KEY_CHART_TOP10_UPDATED_AT"
        const val KEY_CHART_TOP40_UPDATED_AT = "KEY_CHART_TOP40_UPDATED_AT"
        const val KEY_SCHEDULE_UPDATED_AT = "KEY_SCHEDULE_UPDATED_AT"
        const val KEY_STREAMS_UPDATED_AT = "KEY_STREAMS_UPDATED_AT"
    }
}
