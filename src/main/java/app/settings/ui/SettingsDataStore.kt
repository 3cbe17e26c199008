/*
 * Maps preference keys onto SettingsStore calls, so the preference screen reads and writes HD
 * playback and buffer size through the store instead of shared preferences.
 */
package app.settings.ui

import androidx.preference.PreferenceDataStore
import app.repository.SettingsStore

class SettingsDataStore(private val store: SettingsStore): PreferenceDataStore() {
    /**
     * Writes under any key other than the one handled are dropped silently.
     */
    override fun putBoolean(key: String, value: Boolean) {
        when(key) {
            "play_hd" -> store.putPlayHD(value)
        }
    }

    override fun putInt(key: String?, value: Int) {
        when(key) {
            "kiss_buffer_size" -> store.putBufferSize(value)
        }
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return when(key) {
            "play_hd" -> store.getPlayHD(defValue)
            else -> false
        }
    }

    override fun getInt(key: String?, defValue: Int): Int {
        return when(key) {
            "kiss_buffer_size" -> store.getBufferSize(defValue)
            else -> defValue
        }
    }
}
