/*
 * Retrofit definition of the broadcaster's song feeds: each GET returns an Observable of a song
 * list, the first feed typed KissOneSong and the rest KissTwoSong. likeSong is the only write,
 * posting a form-encoded id to an absolute URL outside the base host and returning the raw
 * Response, so success is read from its status code.
 */
package app.network

import com.brasania.kissfm.models.KissOneSong
import com.brasania.kissfm.models.KissTwoSong
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

interface KissService {

    @Headers("Content-Type: application/json")
    @GET("/kiss")
    fun fetchKissOneSongs(): Observable<List<KissOneSong>>

    @Headers("Content-Type: application/json")
    @GET("/kisstrendz")
    fun fetchTrendzSongs(): Observable<List<KissTwoSong>>

    @Headers("Content-Type: application/json")
    @GET("/kissdeep")
    fun fetchDeepSongs(): Observable<List<KissTwoSong>>

    @Headers("Content-Type: application/json")
    @GET("/kissblack")
    fun fetchBlackSongs(): Observable<List<KissTwoSong>>

    @Headers("Content-Type: application/json")
    @GET("/kissdigital")
    fun fetchDigitalSongs(): Observable<List<KissTwoSong>>

    @Headers("Content-Type: application/json")
    @GET("/kissukr")
    fun fetchUkraineSongs(): Observable<List<KissTwoSong>>

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("https://www.station.example/hitlist/like")
    fun likeSong(@Field("id") id: Int): Observable<Response<Void>>

}
