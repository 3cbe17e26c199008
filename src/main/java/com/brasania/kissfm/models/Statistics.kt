/*
 * Records one counted action (view, play, download or like) on an item from a given source. The
 * four-argument constructor stores its id argument in externalId, leaves id at 0, and defaults
 * count to 1. Gson writes each enum constant as its annotated name, for example VIEW as "view".
 */
package com.brasania.kissfm.models

import app.annotations.Tracked
import com.google.gson.annotations.SerializedName

class Statistics {
    @Tracked
    var id = 0
    var type: Type = Type.VIEW
    var source: Source = Source.PODCAST
    var externalId = 0
    var count = 0

    constructor()

    constructor(id: Int, source: Source, type: Type, count: Int = 1) {
        externalId = id
        this.source = source
        this.type = type
        this.count = count
    }

    enum class Type {
        @SerializedName("view")
        VIEW,
        @SerializedName("play")
        PLAY,
        @SerializedName("download")
        DOWNLOAD,
        @SerializedName("like")
        LIKE
    }

    enum class Source {
        @SerializedName("source_podcast")
        PODCAST,
        @SerializedName("source_news")
        NEWS,
        @SerializedName("source_photo")
        PHOTO,
        @SerializedName("source_poster")
        POSTER,
        @SerializedName("source_video")
        VIDEO,
    }
}
