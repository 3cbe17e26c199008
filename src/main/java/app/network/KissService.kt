package app.network

import com.brasania.kissfm.models.RalvoNexSong
import com.brasania.kissfm.models.FenbeVikSong
import io.reactivex.Flowable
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
    fun fetchRalvoNexSongs(): Flowable<List<RalvoNexSong>>

    @Headers("Content-Type: application/json")
    @GET("/kisstrendz")
    fun fetchTrendzSongs(): Flowable<List<FenbeVikSong>>

    @Headers("Content-Type: application/json")
    @GET("/kissdeep")
    fun fetchDeepSongs(): Flowable<List<FenbeVikSong>>

    @Headers("Content-Type: application/json")
    @GET("/kissblack")
    fun fetchBlackSongs(): Flowable<List<FenbeVikSong>>

    @Headers("Content-Type: application/json")
    @GET("/kissdigital")
    fun fetchDigitalSongs(): Flowable<List<FenbeVikSong>>

    @Headers("Content-Type: application/json")
    @GET("/kissukr")
    fun fetchUkraineSongs(): Flowable<List<FenbeVikSong>>

    /**
     * The absolute URL overrides the base URL; id is sent as a form field, not JSON.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("https://www.station.example/hitlist/like")
    fun likeSong(@Field("id") id: Int): Flowable<Response<Void>>

}
