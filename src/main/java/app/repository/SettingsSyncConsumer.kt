package app.repository

import com.brasania.kissfm.models.Settings
import io.reactivex.functions.Consumer

internal class SettingsSyncConsumer(private val dependencies: StreamsUpdater)
    : Consumer<Settings> {

    /**
     * Records the current time last, so the stamp reflects when streams and the resync flag were
     * saved.
     */
    override fun accept(it: Settings) {
        dependencies.appDatabase.streamDao().saveStreams(it.streams)
        dependencies.settingsRep.saveServerForceResyncValue(it.forceReSync)
        dependencies.settingsRep.saveUpdateStreamsTime(System.currentTimeMillis())
    }
}
