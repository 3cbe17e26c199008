package app.photo.details

import com.brasania.kissfm.models.PhotoAlbum
import io.reactivex.functions.Consumer

class AlbumUpdater(val viewModel: DetailsViewModel) : Consumer<PhotoAlbum> {
    override fun accept(t: PhotoAlbum) {
        // Runs off the main thread, hence postValue.
        viewModel.album.postValue(t)
    }
}
