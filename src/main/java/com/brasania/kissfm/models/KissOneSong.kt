/*
 * A song that Room stores and Gson reads. Its timestamp goes through StringTimestampTypeAdapter
 * and defaults to the time of creation. The artist defaults to "Kiss FM".
 */
package com.brasania.kissfm.models

import androidx.room.Entity
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.brasania.kissfm.network.gson.StringTimestampTypeAdapter

@Entity
class KissOneSong : Song() {

    @JsonAdapter(StringTimestampTypeAdapter::class)
    override var timestamp = System.currentTimeMillis()

    @SerializedName("singer")
    override var artist = "Kiss FM"

    @SerializedName("song")
    override var name = ""

    @SerializedName("cover")
    override var image = ""

    /**
     * Two songs with the same name, artist and image count as equal even if their timestamps
     * differ.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is KissOneSong) {
            name == other.name && artist == other.artist
                    && image == other.image
        } else false
    }

    /**
     * Hashes the same three fields that equals compares, so equal songs get equal hashes.
     */
    override fun hashCode(): Int {
        var result = artist.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + image.hashCode()
        return result
    }

    companion object {

        /**
         * Copies the name, artist, timestamp and image of any Song into a new KissOneSong.
         */
        fun fromSong(song: Song) = KissOneSong().apply {
            name = song.name
            artist = song.artist
            timestamp = song.timestamp
            image = song.image
        }

    }

}
