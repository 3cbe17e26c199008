/*
 * Persists fetched Settings by saving its streams to the database and storing the server
 * force-resync flag, then records the current time as the last stream update.
 */
package app.repository

import com.brasania.kissfm.models.Settings
import io.reactivex.functions.Consumer

internal class SettingsSyncConsumer(private val streamsUpdater: StreamsUpdater)
    : Consumer<Settings> {

    override fun accept(it: Settings) {
        streamsUpdater.appDatabase.streamDao().saveStreams(it.streams)
        streamsUpdater.settingsRep.saveServerForceResyncValue(it.forceReSync)
        streamsUpdater.settingsRep.saveUpdateStreamsTime(System.currentTimeMillis())
    }
}
