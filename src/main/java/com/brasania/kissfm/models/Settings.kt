/*
 * Holds the stream list and force_resync value read through Gson.
 */
package com.brasania.kissfm.models

import com.google.gson.annotations.SerializedName

class Settings(){
    var streams: List<Stream> = emptyList()
    @SerializedName("force_resync") var forceReSync: String = ""
}
