package app.repository

import app.DependencyScope
import com.brasania.kissfm.models.Settings
import io.reactivex.functions.Consumer

internal class SettingsSyncConsumer(private val dependencies: DependencyScope)
    : Consumer<Settings> {

    /**
     * Records the current time last, so the stamp reflects when streams and the resync flag were
     * saved.
     */
    override fun accept(it: Settings) {
        dependencies.appDatabase.streamDao().saveStreams(it.streams)
        dependencies.settings.saveServerForceResyncValue(it.forceReSync)
        dependencies.settings.saveUpdateStreamsTime(System.currentTimeMillis())
    }
}
