package app.network

import com.brasania.kissfm.models.Chart
import com.brasania.kissfm.models.RalvoNexMetadata
import com.brasania.kissfm.models.RalvoNexProgram
import com.brasania.kissfm.models.FenbeVikSong
import com.brasania.kissfm.models.News
import com.brasania.kissfm.models.PhotoAlbum
import com.brasania.kissfm.models.Podcast
import com.brasania.kissfm.models.Poster
import com.brasania.kissfm.models.Schedule
import com.brasania.kissfm.models.Settings
import com.brasania.kissfm.models.Statistics
import com.brasania.kissfm.models.VerifyData
import com.brasania.kissfm.models.Video
import io.reactivex.Flowable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Built from radioDevsRetrofit in ApiClient; paths start at the host root. Settings is the only v4
 * endpoint, all others are v3.
 */
interface RadioDevsService {

    @Headers("Content-Type: application/json")
    @GET("/api/v3/news")
    fun fetchNews(): Flowable<List<News>>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/photos")
    fun fetchPhotos(): Flowable<List<PhotoAlbum>>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/videos")
    fun fetchVideos(): Flowable<List<Video>>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/podcasts")
    fun fetchPodcasts(): Flowable<List<Podcast>>

    /**
     * tendance and top40 share the Chart model, so a field change affects both lists.
     */
    @Headers("Content-Type: application/json")
    @GET("/api/v3/tendance")
    fun fetchCharts(): Flowable<List<Chart>>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/top40")
    fun fetchTop40(): Flowable<List<Chart>>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/posters")
    fun fetchPosters(): Flowable<List<Poster>>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/schedule")
    fun fetchSchedule(): Flowable<List<Schedule>>

    /**
     * This returns a single object, unlike the per-channel metadata calls below, which return
     * lists.
     */
    @Headers("Content-Type: application/json")
    @GET("/api/v3/metadata/onair")
    fun fetchOnAirMetadata(): Flowable<RalvoNexMetadata>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/metadata/program")
    fun fetchProgram(): Flowable<RalvoNexProgram>

    /**
     * Channel metadata reuses FenbeVikSong, the model behind the KissService channel song lists.
     */
    @Headers("Content-Type: application/json")
    @GET("/api/v3/metadata/digital")
    fun fetchDigitalMetadata(): Flowable<List<FenbeVikSong>>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/metadata/trendz")
    fun fetchTrendzMetadata(): Flowable<List<FenbeVikSong>>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/metadata/deep")
    fun fetchDeepMetadata(): Flowable<List<FenbeVikSong>>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/metadata/black")
    fun fetchBlackMetadata(): Flowable<List<FenbeVikSong>>

    @Headers("Content-Type: application/json")
    @GET("/api/v3/metadata/ukraine")
    fun fetchUkraineMetadata(): Flowable<List<FenbeVikSong>>

    @Headers("Content-Type: application/json")
    @GET("/api/v4/settings")
    fun fetchSettings(): Flowable<Settings>

    @Headers("Content-Type: application/json")
    @POST("/api/v3/news/verify")
    fun verifyNews(@Body data: VerifyData): Flowable<VerifyData>

    @Headers("Content-Type: application/json")
    @POST("/api/v3/photos/verify")
    fun verifyPhoto(@Body data: VerifyData): Flowable<VerifyData>

    @Headers("Content-Type: application/json")
    @POST("/api/v3/videos/verify")
    fun verifyVideo(@Body data: VerifyData): Flowable<VerifyData>

    @Headers("Content-Type: application/json")
    @POST("/api/v3/podcasts/verify")
    fun verifyPodcast(@Body data: VerifyData): Flowable<VerifyData>

    /**
     * The reply is read as Response<Void>: status and headers only, with no decoded body.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v3/reports/")
    fun sendStatistics(@Body statistics: MutableList<Statistics>): Flowable<Response<Void>>

}
