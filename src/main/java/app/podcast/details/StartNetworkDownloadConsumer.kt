package app.podcast.details

import com.brasania.kissfm.models.Podcast
import s.a.s.e_2

class StartNetworkDownloadConsumer(

    private val viewModel: PodcastDetailsViewModel

) : e_2<Any> {

    override fun a(success: Any?) {
        // Progress goes back to 0 and the stored download fields are cleared, with NETWORK state.
        viewModel.downloadProgressLiveData.j(0)
        viewModel.currentPodcast.let { podcast ->
            viewModel.repository.dao.value!!.updateDownloadState(
                    podcast.externalId,
                    Podcast.State.NETWORK,
                    0, "", 0)
            podcast
        }.let {
            // This changes the same object that currentPodcast holds, so the field and the
            // published value agree.
            it.state = Podcast.State.NETWORK
            viewModel.currentPodcastLiveData.j(it)
        }
    }
}
