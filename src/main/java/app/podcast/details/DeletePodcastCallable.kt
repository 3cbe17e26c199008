package app.podcast.details

import android.net.Uri
import java.io.File
import java.util.concurrent.Callable

class DeletePodcastCallable(

    private val viewModel: PodcastDetailsViewModel

) : Callable<Unit> {

    override fun call() {
        viewModel.downloadManager.apply {
            removeDownload(viewModel.currentPodcast.downloadId,
                    viewModel.currentPodcast.link)
            viewModel.currentPodcast.apply {
                // A positive downloadId means the download manager owns the file. Otherwise a
                // stored path is deleted directly. With neither, only removeDownload runs.
                if (downloadId > 0) {
                    remove(downloadId)
                } else if (path.isNotEmpty()) {
                    // The path is a file:// URI when the download manager or the migration stored
                    // it, and a plain path when it was restored; File takes the decoded path.
                    File(Uri.parse(path).path ?: path).let {
                        if (it.exists()) {
                            // The result of delete is ignored, so a failed delete goes unnoticed.
                            it.delete()
                        }
                    }
                }
            }
        }
    }
}
