/*
 * Runs after a delete: it resets download progress to 0, stores the shown podcast as NETWORK
 * (passing 0, an empty string and 0 for the remaining fields), and republishes the same object in
 * that state.
 */
package app.podcast.details

import com.brasania.kissfm.models.Podcast
import io.reactivex.functions.Consumer

class StartNetworkDownloadConsumer(

    private val viewModel: PodcastDetailsViewModel

) : Consumer<Any> {

    override fun accept(success: Any) {
        viewModel.downloadProgressLiveData.postValue(0)
        viewModel.currentPodcast.let { podcast ->
            viewModel.repository.appDatabase.podcastDao().updateDownloadState(
                    podcast.externalId,
                    Podcast.State.NETWORK,
                    0, "", 0)
            podcast
        }.let {
            it.state = Podcast.State.NETWORK
            viewModel.currentPodcastLiveData.postValue(it)
        }
    }
}
