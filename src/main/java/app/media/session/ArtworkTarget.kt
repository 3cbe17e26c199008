/*
 * Receives the Glide bitmap load started when session metadata is built, and pushes the loaded or
 * cleared artwork into the media session. The generation number captured at request time decides
 * whether the result still applies.
 */
package app.media.session

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.brasania.kissfm.models.Song

// Only applies the result if no newer metadata request has started since.
internal class ArtworkTarget(val manager: MediaSessionManager, val requestId: Int, val song: Song) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        if (manager.metadataGeneration == requestId) {
            manager.artwork = resource
            manager.mediaSession.setMetadata(manager.buildMetadata(song, resource))
        }
    }

    /**
     * When Glide clears the load, the current request republishes metadata with no art keys.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        if (manager.metadataGeneration == requestId) {
            manager.artwork = null
            manager.mediaSession.setMetadata(manager.buildMetadata(song, null))
        }
    }

}
