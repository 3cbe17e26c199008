package app.repository

import android.content.Context
import android.content.SharedPreferences
import io.reactivex.subjects.PublishSubject

class SettingsStore(
    context: Context,
) {
    val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    val changesSubject = PublishSubject.create<String>()
    /**
     * Kept in a property because SharedPreferences holds registered listeners only weakly. Every
     * changed key is republished on changesSubject.
     */
    val prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        changesSubject.onNext(key)
    }

    init {
        prefs.registerOnSharedPreferenceChangeListener(prefsListener)
    }

    /**
     * The player's buffer in seconds, as set on the settings screen.
     */
    val bufferSize: Int
        get() = getBufferSize(DEFAULT_BUFFER_SIZE)

    fun getBufferSize(def: Int): Int = prefs.getInt(KEY_SETTINGS_BUFFER_SIZE, def)

    fun putBufferSize(value: Int) = prefs.edit().putInt(KEY_SETTINGS_BUFFER_SIZE, value).apply()

    fun getPlayHD(def: Boolean): Boolean = prefs.getBoolean(KEY_SETTINGS_PLAY_HD, def)

    fun putPlayHD(value: Boolean) = prefs.edit().putBoolean(KEY_SETTINGS_PLAY_HD, value).apply()

    var videosUpdateTime: Long
        get() = prefs.getLong(KEY_VIDEOS_UPDATED_AT, 0L)
        set(value) = prefs.edit().putLong(KEY_VIDEOS_UPDATED_AT, value).apply()

    var verifyVideosUpdateTime: Long
        get() = prefs.getLong(KEY_VIDEOS_VERIFIED_AT, 0L)
        set(value) = prefs.edit().putLong(KEY_VIDEOS_VERIFIED_AT, value).apply()

    /**
     * The server's force-resync date ("dd/MM/yyyy"), which ResyncService compares with its own.
     */
    fun saveServerForceResyncValue(value: String) =
        prefs.edit().putString(KEY_SERVER_FORCE_RESYNC, value).apply()

    fun saveUpdateStreamsTime(time: Long) = prefs.edit().putLong(KEY_STREAMS_UPDATED_AT, time).apply()

    companion object {
        const val PREFS_NAME = "app_settings"
        const val KEY_CHART_TOP10_UPDATED_AT = "KEY_CHART_TOP10_UPDATED_AT"
        const val KEY_CHART_TOP40_UPDATED_AT = "KEY_CHART_TOP40_UPDATED_AT"
        const val KEY_SCHEDULE_UPDATED_AT = "KEY_SCHEDULE_UPDATED_AT"
        const val KEY_STREAMS_UPDATED_AT = "KEY_STREAMS_UPDATED_AT"
        const val KEY_VIDEOS_UPDATED_AT = "KEY_VIDEOS_UPDATED_AT"
        const val KEY_VIDEOS_VERIFIED_AT = "KEY_VIDEOS_VERIFIED_AT"
        const val KEY_SERVER_FORCE_RESYNC = "KEY_SERVER_FORCE_RESYNC"
        const val KEY_SETTINGS_PLAY_HD = "KEY_SETTINGS_PLAY_HD"
        const val KEY_SETTINGS_BUFFER_SIZE = "KEY_SETTINGS_BUFFER_SIZE"

        // When set (e.g. "http://127.0.0.1:8080/"), ApiClient sends every request to this host
        // instead of the URLs written in the services.
        const val KEY_API_BASE_URL = "KEY_API_BASE_URL"

        // Five seconds to start or resume playback, used until the user picks a size.
        const val DEFAULT_BUFFER_SIZE = 5
    }
}
