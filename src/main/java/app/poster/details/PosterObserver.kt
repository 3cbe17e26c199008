/*
 * Pushes each database-emitted poster into the LiveData, using postValue because emissions arrive
 * off the main thread.
 */
package app.poster.details

import com.brasania.kissfm.models.Poster
import io.reactivex.functions.Consumer

class PosterObserver(private val viewModel: PosterDetailsViewModel) : Consumer<Poster> {
    override fun accept(t: Poster) {
        viewModel.poster.postValue(t)
    }
}
