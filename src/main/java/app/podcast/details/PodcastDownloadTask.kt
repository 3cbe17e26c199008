/*
 * Starts a system download of the view model's current podcast as an MP3 in the app's external
 * podcasts folder, at most one per podcast link. The link is claimed in the downloader's downloads
 * map first. Then the request is enqueued, a progress subject is made ready for the link, the
 * database row is marked DOWNLOADING with the download id, and the downloader is asked to observe
 * that id.
 */
package app.podcast.details

import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import com.brasania.kissfm.models.Podcast
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.Callable

internal class PodcastDownloadTask(private val viewModel: PodcastDetailsViewModel) : Callable<Unit> {
    override fun call() {
        val downloader = viewModel.downloadManager
        val podcast = viewModel.currentPodcast
        // A download for this link is already running
        if (downloader.downloads[podcast.link] != null) return
        // The link is claimed before any other work; in this method only a missing storage folder
        // releases it.
        downloader.downloads[podcast.link] = podcast
        val unsafeFileName = TextUtils.join(
            "_",
            arrayOf(podcast.externalId.toString(), podcast.artist, podcast.name, podcast.dateStr)
        )
        // Anything but letters, digits, underscore, dot or hyphen becomes an underscore: id 42,
        // artist "A B", name "X/Y" and date "Mon 3" give 42_A_B_X_Y_Mon_3.mp3.
        val fileName = Regex("[^\\w.-]").replace(unsafeFileName, "_") + ".mp3"
        // getExternalFilesDir returns null when shared storage is unavailable. Then nothing is
        // enqueued, and the link is released so a later request can try again.
        val rootDir = downloader.context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS)
            ?: run { downloader.downloads.remove(podcast.link); return }
        val uri = Uri.Builder().scheme("file").appendPath(rootDir.path).appendPath(fileName).build()
        val request = DownloadManager.Request(podcast.streamUri())
            .setTitle("KISS FM")
            .setDescription("Downloading ${podcast.name}")
            .setMimeType("audio/mp3")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
            .setDestinationUri(uri)
        val downloadId = downloader.systemDownloadManager.enqueue(request)
        // An existing subject for the link is kept, so its current subscribers stay attached, and
        // it exists before observeDownload is called with this link.
        if (downloader.progressSubjects[podcast.link] == null) {
            downloader.progressSubjects[podcast.link] = PublishSubject.create()
        }
        downloader.database.podcastDao().updateState(podcast.externalId, Podcast.State.DOWNLOADING, downloadId)
        downloader.observeDownload(downloadId, podcast.link)
    }
}
