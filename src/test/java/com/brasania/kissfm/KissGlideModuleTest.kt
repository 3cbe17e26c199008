/*
 * Checks under Robolectric that the Glide instance built for the application has at least one
 * image header parser registered, and that none of them is an ExifInterfaceImageHeaderParser.
 */
package com.brasania.kissfm

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.ExifInterfaceImageHeaderParser
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KissGlideModuleTest {

    @Test
    fun glideStartsWithTheAppModule() {
        val registry = Glide.get(RuntimeEnvironment.getApplication()).registry
        assertTrue(registry.imageHeaderParsers.isNotEmpty())
        assertTrue(registry.imageHeaderParsers.none { it is ExifInterfaceImageHeaderParser })
    }
}
