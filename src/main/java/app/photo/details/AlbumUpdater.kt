package app.photo.details

import com.brasania.kissfm.models.PhotoAlbum
import io.reactivex.functions.Consumer

class AlbumUpdater(val viewModel: DetailsViewModel) : Consumer<Any> {
    override fun accept(t: Any) {
        // Runs off the main thread, hence postValue. An item that is not a PhotoAlbum throws
        // ClassCastException.
        viewModel.album.postValue(t as PhotoAlbum)
    }
}
