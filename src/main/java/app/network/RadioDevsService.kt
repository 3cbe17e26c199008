/*
 * Retrofit interface for the main backend, created by ApiClient with that host as base URL and the
 * shared Gson converter. Reads are GETs under /api/v3, except settings under /api/v4; writes are
 * the verify POSTs, which send and receive a VerifyData body, plus one statistics POST. Calls are
 * cold: no request is made until the returned Observable is subscribed, and each subscription
 * makes a fresh request.
 */
package app.network

import com.brasania.kissfm.models.Chart
import com.brasania.kissfm.models.KissOneMetadata
import com.brasania.kissfm.models.KissOneProgram
import com.brasania.kissfm.models.KissTwoSong
import com.brasania.kissfm.models.News
import com.brasania.kissfm.models.PhotoAlbum
import com.brasania.kissfm.models.Podcast
import com.brasania.kissfm.models.Poster
import com.brasania.kissfm.models.Schedule
import com.brasania.kissfm.models.Settings
import com.brasania.kissfm.models.Statistics
import com.brasania.kissfm.models.VerifyData
import com.brasania.kissfm.models.Video
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

interface RadioDevsService {

    @Headers("Content-Type: application/json")
    @GET("/api/v3/news")
    fun fetchNews(): Observable<List<News>>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/photos")
    fun fetchPhotos(): Observable<List<PhotoAlbum>>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/videos")
    fun fetchVideos(): Observable<List<Video>>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/podcasts")
    fun fetchPodcasts(): Observable<List<Podcast>>

    /**
     * The path is tendance while the method is fetchCharts; this and fetchTop40 both parse into
     * the same Chart type.
     */
    @Headers("Content-Type: application/json")
    @GET("/api/v3/tendance")
    fun fetchCharts(): Observable<List<Chart>>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/top40")
    fun fetchTop40(): Observable<List<Chart>>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/posters")
    fun fetchPosters(): Observable<List<Poster>>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/schedule")
    fun fetchSchedule(): Observable<List<Schedule>>

    /**
     * The on-air and program endpoints return single objects, unlike the per-feed metadata
     * endpoints below, which return lists of KissTwoSong.
     */
    @Headers("Content-Type: application/json")
    @GET("/api/v3/metadata/onair")
    fun fetchOnAirMetadata(): Observable<KissOneMetadata>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/metadata/program")
    fun fetchProgram(): Observable<KissOneProgram>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/metadata/digital")
    fun fetchDigitalMetadata(): Observable<List<KissTwoSong>>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/metadata/trendz")
    fun fetchTrendzMetadata(): Observable<List<KissTwoSong>>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/metadata/deep")
    fun fetchDeepMetadata(): Observable<List<KissTwoSong>>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/metadata/black")
    fun fetchBlackMetadata(): Observable<List<KissTwoSong>>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/metadata/ukraine")
    fun fetchUkraineMetadata(): Observable<List<KissTwoSong>>

    /**
     * Only endpoint on v4; changing the version here does not affect the other paths.
     */
    @Headers("Content-Type: application/json")
    @GET("/api/v4/settings")
    fun fetchSettings(): Observable<Settings>

    /**
     * Request bodies go through the shared Gson, so snake_case naming applies and any fields
     * marked Tracked are left out of the sent VerifyData.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v3/news/verify")
    fun verifyNews(@Body data: VerifyData): Observable<VerifyData>

    @Headers("Content-Type: application/json")
    @POST("/api/v3/photos/verify")
    fun verifyPhoto(@Body data: VerifyData): Observable<VerifyData>

    @Headers("Content-Type: application/json")
    @POST("/api/v3/videos/verify")
    fun verifyVideo(@Body data: VerifyData): Observable<VerifyData>

    @Headers("Content-Type: application/json")
    @POST("/api/v3/podcasts/verify")
    fun verifyPodcast(@Body data: VerifyData): Observable<VerifyData>

    /**
     * The trailing slash is part of the path. A whole list is sent, so a batch of statistics goes
     * in one request; the reply is a bodiless Response, so a non-2xx status arrives as a Response
     * rather than an error and must be checked by the caller.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v3/reports/")
    fun sendStatistics(@Body statistics: List<Statistics>): Observable<Response<Void>>

}
