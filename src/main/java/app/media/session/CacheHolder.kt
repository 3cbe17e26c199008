/*
 * Holds one process-wide ExoPlayer cache reference, null until something assigns it.
 */
package app.media.session

import com.google.android.exoplayer2.upstream.cache.Cache

object CacheHolder {
    internal var cache: Cache? = null
}
