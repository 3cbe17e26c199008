/*
 * Pairs a stream Uri with an id and a song.
 */
package com.brasania.kissfm.models

import android.net.Uri

class PlayerSource {

    var id = 0

    var song = Song()

    val isLocalStream: Boolean
        get() = streamUri.scheme == "file"

    var streamUri: Uri = Uri.EMPTY
}
