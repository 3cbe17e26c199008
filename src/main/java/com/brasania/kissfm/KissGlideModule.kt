/*
 * Sets Glide options for the whole app. applyOptions caps the on-disk cache in the app's internal
 * cache folder and, from Android 10 (Q) on, turns on Glide's ImageDecoder path for bitmaps.
 * registerComponents then removes the ExifInterface header parser.
 */
package com.brasania.kissfm

import android.content.Context
import android.os.Build
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.load.resource.bitmap.ExifInterfaceImageHeaderParser

@GlideModule
class KissGlideModule : AppGlideModule() {

    /**
     * 30 * 1024 * 1024 works out to 31,457,280 bytes; older entries are evicted once the cache
     * passes it.
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {
//        Disk cache limited to 30mb
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, 30 * 1024 * 1024))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            builder.setImageDecoderEnabledForBitmaps(true)
        }
    }

    /**
     * removeAll takes out every ExifInterfaceImageHeaderParser and leaves the other header parsers
     * in place.
     */
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
//        Remove the ExifInterface header parser from Glide's own registry
        glide.registry.imageHeaderParsers.removeAll { it is ExifInterfaceImageHeaderParser }
    }

    companion object

}
