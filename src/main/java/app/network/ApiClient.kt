/*
 * Builds the app's HTTP stack once, in init: a Gson, one OkHttpClient and two Retrofit services
 * that share both. Every call from either service therefore passes the base-URL override, BASIC
 * logging and the user-agent interceptor in that order. The public gson applies the same date
 * format, snake_case naming and serialization exclusion as the converters.
 */
package app.network

import android.content.Context
import android.content.pm.PackageManager
import app.annotations.Tracked
import app.repository.SettingsStore
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.brasania.kissfm.utils.GsonKotlinAdapterFactory
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient(appContext: Context) {

    // Skips fields annotated with @Tracked (used for serialization only).
    private class AnnotationExclusion : ExclusionStrategy {
        override fun shouldSkipField(field: FieldAttributes): Boolean {
            return field.getAnnotation(Tracked::class.java) != null
        }

        override fun shouldSkipClass(clazz: Class<*>?): Boolean {
            return false
        }

    }

    val radioDevsService: RadioDevsService
    val kissService: KissService

    val gson: Gson

    private val annotationExclusion: ExclusionStrategy = AnnotationExclusion()

    init {
        // Dates carry an RFC 822 offset such as +0100; names map camelCase to lower snake case, so
        // a field newsId is read and written as news_id.
        gson = GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .addSerializationExclusionStrategy(annotationExclusion)
            .registerTypeAdapterFactory(GsonKotlinAdapterFactory())
            .create()

        val loggingInterceptor = HttpLoggingInterceptor()
        // BASIC logs only request lines and response status, size and timing, never headers or
        // bodies.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

        // A failed lookup is printed and the version left blank, so the User-Agent is still sent,
        // just without a version.
        val versionName: String = try {
            appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }

        // When KEY_API_BASE_URL is set, every request (both services and the absolute like URL)
        // goes to that scheme, host and port instead, keeping its path and query. The setting is
        // read per request, so a change applies to the next call.
        val settings = appContext.getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE)
        val baseUrlInterceptor = Interceptor { chain ->
            val base = settings.getString(SettingsStore.KEY_API_BASE_URL, null)?.toHttpUrlOrNull()
            val request = chain.request()
            if (base == null) {
                chain.proceed(request)
            } else {
                val url = request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
                chain.proceed(request.newBuilder().url(url).build())
            }
        }

        // Application interceptors run in the order added, so logging sees the rewritten URL; the
        // user agent is a network interceptor, applied to each network attempt, redirects
        // included.
        val client = OkHttpClient.Builder()
            .addInterceptor(baseUrlInterceptor)
            .addInterceptor(loggingInterceptor)
            .addNetworkInterceptor(UserAgentInterceptor("RadioApp/$versionName"))
            .build()

        // Service paths begin with a slash, so they replace any path on this base and keep only
        // its host.
        val radioDevsRetrofit = Retrofit.Builder()
            .baseUrl("https://api.backend.example")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        radioDevsService = radioDevsRetrofit.create(RadioDevsService::class.java)

        // likeSong in KissService uses an absolute URL, so this host is bypassed for it, though
        // the interceptors still apply.
        val kissRetrofit = Retrofit.Builder()
            .baseUrl("https://o.broadcaster.example")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        kissService = kissRetrofit.create(KissService::class.java)
    }

    companion object
}
