/*
 * A chart song that Room stores and Gson reads, with JSON keys set by SerializedName. Parcelable
 * lets it be passed between components. toPlayerSource wraps it for the player, with the stream
 * Uri parsed from link.
 */
package com.brasania.kissfm.models

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity
class Chart() : Song(), Parcelable {

    @PrimaryKey
    @SerializedName("song_id")
    override var id: Int = 0

    /**
     * Parsed once, on first read; a later change to link does not update it.
     */
    val streamUri by lazy { Uri.parse(link) }

    /**
     * Defaults to 1 until the JSON or a parcel supplies a rank.
     */
    var position: Int = 1

    var type: Type = Type.TOP10

    @SerializedName("song_url")
    var link = ""

    @SerializedName("image_url")
    override var image = ""

    /**
     * Defaults to white, but a null read from a parcel becomes "", not "#ffffff".
     */
    var imageColor = "#ffffff"

    @SerializedName("title")
    override var name = ""

    @SerializedName("author")
    override var artist = ""

    var isLiked: Boolean = false

    var liked: Int = 0

    var played: Int = 0

    @SerializedName("pos_change")
    var positionChange: Int = 0

    /**
     * Fills a new PlayerSource with streamUri, id and this chart. Reading streamUri here triggers
     * the lazy parse of link.
     */
    fun toPlayerSource(): PlayerSource

            = PlayerSource().apply {
                streamUri = this@Chart.streamUri
                id = this@Chart.id
                song = this@Chart
            }

    enum class Type { TOP10, TOP40 }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields must be written in exactly the order Chart(parcel) reads them. type is not written,
     * so an unparcelled chart always comes back as TOP10.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Stored as a single byte, 1 or 0, and read back as true for any nonzero byte.
        parcel.writeByte(if (isLiked) 1 else 0)
        parcel.writeInt(liked)
        parcel.writeInt(played)
        parcel.writeInt(position)
        parcel.writeString(link)
        parcel.writeInt(positionChange)
        parcel.writeInt(id)
        parcel.writeString(image)
        parcel.writeString(imageColor)
        parcel.writeString(name)
        parcel.writeString(artist)
    }

    /**
     * Any string read as null falls back to "", so link, image, imageColor, name and artist are
     * never null.
     */
    constructor(parcel: Parcel) : this() {
        isLiked = parcel.readByte() != 0.toByte()
        liked = parcel.readInt()
        played = parcel.readInt()
        position = parcel.readInt()
        link = parcel.readString() ?: ""
        positionChange = parcel.readInt()
        id = parcel.readInt()
        image = parcel.readString() ?: ""
        imageColor = parcel.readString() ?: ""
        name = parcel.readString() ?: ""
        artist = parcel.readString() ?: ""
    }

    companion object CREATOR : Parcelable.Creator<Chart> {
        override fun createFromParcel(parcel: Parcel) = Chart(parcel)

        /**
         * Returns an array of the requested size, with every slot null.
         */
        override fun newArray(size: Int): Array<Chart?> = arrayOfNulls(size)
    }

}
