package app.network

import com.brasania.kissfm.models.RalvoNexSong
import com.brasania.kissfm.models.FenbeVikSong
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Built from kissRetrofit in ApiClient, so relative paths resolve against that base URL.
 */
interface KissService {

    /**
     * Only /kiss decodes into RalvoNexSong; the other channels share FenbeVikSong.
     */
    @Headers("Content-Type: application/json")
    @GET("/kiss")
    fun fetchRalvoNexSongs(): Observable<List<RalvoNexSong>>

    @Headers("Content-Type: application/json")
    @GET("/kisstrendz")
    fun fetchTrendzSongs(): Observable<List<FenbeVikSong>>

    @Headers("Content-Type: application/json")
    @GET("/kissdeep")
    fun fetchDeepSongs(): Observable<List<FenbeVikSong>>

    @Headers("Content-Type: application/json")
    @GET("/kissblack")
    fun fetchBlackSongs(): Observable<List<FenbeVikSong>>

    @Headers("Content-Type: application/json")
    @GET("/kissdigital")
    fun fetchDigitalSongs(): Observable<List<FenbeVikSong>>

    @Headers("Content-Type: application/json")
    @GET("/kissukr")
    fun fetchUkraineSongs(): Observable<List<FenbeVikSong>>

    /**
     * The absolute URL overrides the base URL; id is sent as a form field, not JSON.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("https://www.station.example/hitlist/like")
    fun likeSong(@Field("id") id: Int): Observable<Response<Void>>

}
