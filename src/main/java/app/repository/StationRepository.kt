package app.repository

import app.network.ApiClient
import com.brasania.kissfm.models.Song
import com.brasania.kissfm.models.Station
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class StationRepository(
        val apiService: ApiClient,
        val settings: PreferencesStore
)  {
    val disposables = CompositeDisposable()
    val refreshRequests = PublishSubject.create<Unit>()

    /**
     * The stored value is an ordinal used as an index into Station.Type.values(). It must stay in
     * range, and reordering the enum changes which station is restored.
     */
    val stationTypeSubject: BehaviorSubject<Station.Type> = BehaviorSubject.createDefault(
            Station.Type.values()[settings.prefs.getInt("KEY_KISS_TWO_DEFAULT_STATION", 4)]
    )

    /**
     * Each list starts empty, so the selected station's stream emits an empty list right away.
     */
    val deepSongs : BehaviorSubject<List<Song>> = BehaviorSubject.createDefault(emptyList())
    val digitalSongs : BehaviorSubject<List<Song>> = BehaviorSubject.createDefault(emptyList())
    val ukraineSongs : BehaviorSubject<List<Song>> = BehaviorSubject.createDefault(emptyList())
    val blackSongs : BehaviorSubject<List<Song>> = BehaviorSubject.createDefault(emptyList())
    val trendzSongs : BehaviorSubject<List<Song>> = BehaviorSubject.createDefault(emptyList())

    // emits the song list of the currently selected station
    val stationSongs: Observable<List<Song>> = Observable.merge(
            listOf(
                    Observables.combineLatest(stationTypeSubject, deepSongs)
                            .filter(StationTypeFilter::isDeep),
                    Observables.combineLatest(stationTypeSubject, digitalSongs)
                            .filter(StationTypeFilter::isDigital),
                    Observables.combineLatest(stationTypeSubject, blackSongs)
                            .filter(StationTypeFilter::isBlack),
                    Observables.combineLatest(stationTypeSubject, ukraineSongs)
                            .filter(StationTypeFilter::isUkraine),
                    Observables.combineLatest(stationTypeSubject, trendzSongs)
                            .filter(StationTypeFilter::isTrendz)
            )
    ).map(ListSelector::toList)


    companion object {
        // Entries keep this fixed order; nothing here ties list index to Station.Type ordinal.
        val stations : List<Station> = listOf(
                Station.kiss2Deep,
                Station.kiss2Digital,
                Station.kiss2Ukraine,
                Station.kiss2Trendz,
                Station.kiss2Black
        )
    }

    /**
     * Subscribers see the new type first; apply() then writes the ordinal asynchronously.
     */
    fun selectStation(type: Station.Type) {
        stationTypeSubject.onNext(type)
        settings.prefs.edit().putInt("KEY_KISS_TWO_DEFAULT_STATION", type.ordinal).apply()
    }

    /**
     * The song list is ignored. A Station.Type with no matching filter never reaches stationSongs.
     */
    object StationTypeFilter {
        fun isDeep (stationTypeToSongs : Pair<Station.Type, List<Song>>) : Boolean {
            val (station, _) = stationTypeToSongs
            return station == Station.Type.KISS_DEEP
        }

        fun isDigital (stationTypeToSongs : Pair<Station.Type, List<Song>>) : Boolean {
            val (station, _) = stationTypeToSongs
            return station == Station.Type.KISS_DIGITAL
        }

        fun isBlack (stationTypeToSongs : Pair<Station.Type, List<Song>>) : Boolean {
            val (station, _) = stationTypeToSongs
            return station == Station.Type.KISS_BLACK
        }

        fun isUkraine (stationTypeToSongs : Pair<Station.Type, List<Song>>) : Boolean {
            val (station, _) = stationTypeToSongs
            return station == Station.Type.KISS_UKRAINE
        }

        fun isTrendz (stationTypeToSongs : Pair<Station.Type, List<Song>>) : Boolean {
            val (station, _) = stationTypeToSongs
            return station == Station.Type.KISS_TRENDZ
        }
    }

    object ListSelector {
        fun toList(stationTypeToSongs: Pair<Station.Type, List<Song>>) : List<Song> {
            val (_, songs) = stationTypeToSongs
            return songs
        }
    }
}
