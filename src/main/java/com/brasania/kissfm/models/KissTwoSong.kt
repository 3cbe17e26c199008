/*
 * A Gson song like KissOneSong, but its image comes from the "img" key. It is not a Room entity
 * and keeps the default equality.
 */
package com.brasania.kissfm.models

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.brasania.kissfm.network.gson.StringTimestampTypeAdapter

class KissTwoSong: Song() {

    @JsonAdapter(StringTimestampTypeAdapter::class)
    override var timestamp = System.currentTimeMillis()

    @SerializedName("singer")
    override var artist = "Kiss FM"

    @SerializedName("song")
    override var name = ""

    @SerializedName("img")
    override var image = ""

}
