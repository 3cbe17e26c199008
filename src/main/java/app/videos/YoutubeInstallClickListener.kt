package app.videos

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View

/**
 * The Snackbar's action when the YouTube app is missing: opens its page in the app store, or on
 * the store's web site when no store app is there.
 */
class YoutubeInstallClickListener(private val fragment: VideosFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        val context = fragment.context ?: return
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$YOUTUBE_PACKAGE")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$YOUTUBE_PACKAGE")))
        }
    }

    private companion object {
        const val YOUTUBE_PACKAGE = "com.google.android.youtube"
    }
}
