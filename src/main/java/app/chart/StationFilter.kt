/*
 * Lets through only playbacks whose station has the same type as the given station; no other
 * station fields are compared.
 */
package app.chart

import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.Station
import io.reactivex.functions.Predicate

internal class StationFilter
constructor(private val station: Station)
    : Predicate<Playback> {
    override fun test(t: Playback) = t.station.type == station.type
}
