/*
 * Marks podcasts downloaded from files in the app's external podcasts directory, all in one
 * database transaction. For each file it passes the podcast id from the file name, the file's path
 * and its length to restorePodcast. Nothing happens without that directory.
 */
package app.download

import android.os.Environment
import app.util.MessageUtils

import com.brasania.kissfm.models.Podcast

/**
 * Restores downloaded podcasts from the podcasts directory.
 */
class RestorePodcastsAction(private val manager: KissDownloadManager) {

    /**
     * Runs the action.
     */
    fun run() {
        val podcastsDownloadDirectory =
            manager.context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS)
                ?: return

        manager.database.runInTransaction(Runnable {
            podcastsDownloadDirectory.listFiles()?.forEach { file ->
                val podcastId = try {
                    // The part of the name before the first underscore must be an integer:
                    // "42_show.mp3" gives 42, while "42.mp3" or "show_42.mp3" fails to parse and
                    // the file is skipped.
                    file.name.split("_").firstOrNull()?.toInt() ?: return@forEach
                } catch (e: NumberFormatException) {
                    return@forEach
                }
                MessageUtils.log("kiss/KissDownloadManager", "Try to restore podcast with id $podcastId")
                manager.database.podcastDao().restorePodcast(
                    podcastId,
                    Podcast.State.DOWNLOADED,
                    file.absolutePath,
                    file.length(),
                    Podcast.State.NETWORK
                )
            }
        })
    }
}
