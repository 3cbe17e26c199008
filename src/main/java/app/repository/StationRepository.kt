package app.repository

import app.network.ApiClient
import com.brasania.kissfm.models.Song
import com.brasania.kissfm.models.Station
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class StationRepository(
        val apiService: ApiClient,
        val settings: SettingsStore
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
                Station.Kiss2Deep,
                Station.Kiss2Digital,
                Station.Kiss2Ukraine,
                Station.Kiss2Trendz,
                Station.Kiss2Black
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
     * Starts one fetch stream per station, modes 0 black, 1 deep, 2 digital, 3 trendz, 4 ukraine.
     * A stream fetches only while its station is selected: at once, every 30 s and on each refresh
     * request. The primary source is retried twice, then the backup is asked; a double failure
     * gives an empty list, which is dropped, so the station keeps its last list.
     */
    fun subscribe() {
        val refresh = Observable.merge(refreshRequests, Observable.interval(0L, 30L, TimeUnit.SECONDS).map { Unit })
        for (mode in 0..4) {
            disposables.add(Observables.combineLatest(stationTypeSubject, refresh)
                    .filter(SelectedStationFilter<Any>(mode))
                    // The fetch runs off the thread that selected the station.
                    .observeOn(Schedulers.io())
                    .switchMap(StationPairMapper<Any, Any>(mode, this) as Function<Any, Observable<List<Song>>>)
                    .filter(NonEmptySongListFilter<Any>(mode))
                    .map(ListPassThrough<Any, Any>(mode))
                    .subscribe(ListForwarder<Any>(mode, this), ListFallbackSetter<Any>(mode, this)))
        }
    }

    fun unsubscribe() {
        disposables.clear()
    }

    /**
     * Puts a song the player reported at the head of the selected station's list and asks for a
     * fresh fetch of that list. An empty song is left out.
     */
    fun addSong(song: Song) {
        if (song.isEmpty()) return
        val songs = when (stationTypeSubject.value) {
            Station.Type.KISS_BLACK -> blackSongs
            Station.Type.KISS_DEEP -> deepSongs
            Station.Type.KISS_DIGITAL -> digitalSongs
            Station.Type.KISS_TRENDZ -> trendzSongs
            Station.Type.KISS_UKRAINE -> ukraineSongs
            else -> return
        }
        songs.onNext(listOf(song) + songs.value!!)
        refreshRequests.onNext(Unit)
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
