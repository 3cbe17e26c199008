/*
 * On share, takes the bitmap now shown in the PhotoView and writes it as a JPEG into the cache
 * directory on an IO coroutine. It then turns the file into a content URI through FileProvider and
 * posts it to shareUri, and the fragment's observer builds the send intent. If the image has not
 * loaded or is not a BitmapDrawable, nothing is shared, but the click is still logged.
 */
package app.poster.details

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.viewModelScope
import com.github.chrisbanes.photoview.PhotoView
import com.brasania.kissfm.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShareMenuListener(private val fragment: PosterDetailsFragment) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share -> {
                with(fragment.viewModel) {
                    val imageView = fragment.requireView().findViewById<PhotoView>(R.id.photo)
                    // A null or non-bitmap drawable, such as before the image loads, gives a null
                    // bitmap.
                    val bitmap = imageView.drawable.let { drawable ->
                        if (drawable is BitmapDrawable) drawable.bitmap
                        else null
                    }

                    if (bitmap != null) {
                        // viewModelScope keeps the write going across view recreation and ends it
                        // when the view model is cleared.
                        viewModelScope.launch(Dispatchers.IO) {
                            // Saves the poster into the cache dir so it can be shared through the FileProvider
                            var imagePath: String?
                            try {
                                val file = File(appContext.cacheDir, "images")
                                // Fixed name, so each share overwrites the same images/image.jpg
                                // in the cache directory.
                                imagePath = file.toString() + "/" + "image.jpg"
                                file.mkdirs()
                                val out = FileOutputStream(imagePath)
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                                out.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                                // A failed write leaves no path, so no URI is posted.
                                imagePath = null
                            }

                            imagePath?.let {
                                val file = File(it)
                                // The authority read in the view model is used to turn the cache
                                // file into a content URI.
                                val uri = FileProvider.getUriForFile(
                                    appContext,
                                    fileProviderAuthority,
                                    file
                                )
                                if (uri != null) {
                                    // postValue because this runs on the IO dispatcher.
                                    shareUri.postValue(uri)
                                }
                            }
                        }
                    }

                    fragment.analytics.logEvent("kiss_posters_share_clicked")
                }
            }
        }
        // Returns false for every item, including share.
        return false
    }

}
