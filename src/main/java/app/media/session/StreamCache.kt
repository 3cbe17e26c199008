package app.media.session

import android.content.Context
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/**
 * Disk cache for pausable HLS streams. Only one SimpleCache may use a folder at a time, so it is
 * built on first use and kept in CacheHolder.
 */
object StreamCache {

    // The least recently used segments are dropped beyond 100 MB.
    private const val MAX_BYTES = 100L * 1024 * 1024

    @Synchronized
    fun getCache(context: Context): Cache =
        CacheHolder.cache ?: SimpleCache(
            File(context.cacheDir, "streams"),
            LeastRecentlyUsedCacheEvictor(MAX_BYTES),
            StandaloneDatabaseProvider(context)
        ).also { CacheHolder.cache = it }
}
