/*
 * Holds one podcast episode as a kind of Song, filled from JSON through Gson field names and
 * passed between Android components as a Parcelable. Its download state decides what plays: once
 * DOWNLOADED the stream URI is the local path, otherwise the network link. toPlayerSource wraps
 * that URI with externalId for the player. The date strings are built lazily from dateTs, which is
 * in seconds, and each is computed once per object. The parcel constructor and writeToParcel must
 * handle the same fields in the same fixed order.
 */
package com.brasania.kissfm.models

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateFormat
import com.google.gson.annotations.SerializedName
import java.util.Calendar
import java.util.Locale

class Podcast() : Parcelable, Song() {
    /**
     * NETWORK means nothing is stored locally. isDeletable is true for the other three states,
     * while shouldTrackDownloadState is true only for PENDING_DOWNLOAD and DOWNLOADING.
     */
    enum class State { NETWORK, PENDING_DOWNLOAD, DOWNLOADING, DOWNLOADED }

    var link = ""
    var liked: Int = 0
    var played: Int = 0
    var downloaded: Int = 0
    var updated: Long = 0
    var downloadId: Long = 0
    var isNew: Boolean = false
    var isLiked: Boolean = false
    @SerializedName("date_ts")
    var dateTs: Long = 0
    override var image = ""
    override var name = ""
    @SerializedName("author")
    override var artist = ""
    var externalId = 0
    /**
     * Replaces Song's hash-based id, so two copies with the same externalId share an id even when
     * their name or image differ.
     */
    override val id: Int get() = externalId
    var imageColor = ""
    var duration = 0L
    var state: State = State.NETWORK
    var size = 0L
    // local file, streamed instead of the link once downloaded
    var path: String = ""

    /**
     * dateTs is multiplied by 1000 because it holds seconds and Calendar expects milliseconds. The
     * string is cached on first read, so a later change to dateTs is not reflected.
     */
    val dateStr: String by lazy {
        val cal = Calendar.getInstance(Locale.getDefault())
        cal.setTimeInMillis(dateTs * 1000L)
        DateFormat.format("dd.MM.yy", cal).toString()
    }

    val dateStrLong: String by lazy {
        val cal = Calendar.getInstance(Locale.getDefault())
        cal.setTimeInMillis(dateTs * 1000L)
        DateFormat.format("dd.MM.yyyy", cal).toString()
    }

    /**
     * The year comes first, so these strings sort in date order when compared as text.
     */
    val dateIsoStrLong: String by lazy {
        val cal = Calendar.getInstance(Locale.getDefault())
        cal.setTimeInMillis(dateTs * 1000L)
        DateFormat.format("yyyy-MM-dd", cal).toString()
    }

    val isDeletable get() = state != State.NETWORK

    fun shouldTrackDownloadState() = (state == State.DOWNLOADING) || (state == State.PENDING_DOWNLOAD)

    fun streamUri(): Uri = Uri.parse(if (state == State.DOWNLOADED) path else link)

    fun toPlayerSource(): PlayerSource {
        val source = PlayerSource()
        source.streamUri = streamUri()
        source.id = externalId
        source.song = this
        return source
    }

    override fun toString(): String {
        return super.toString() + " " + downloadId + ", " + path + ", " + state.toString()
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so a change to one side must
     * be matched in the other.
     */
    constructor(parcel: Parcel) : this() {
        link = parcel.readString() ?: ""
        liked = parcel.readInt()
        played = parcel.readInt()
        downloaded = parcel.readInt()
        updated = parcel.readLong()
        isNew = parcel.readByte() != 0.toByte()
        isLiked = parcel.readByte() != 0.toByte()
        dateTs = parcel.readLong()
        image = parcel.readString() ?: ""
        name = parcel.readString() ?: ""
        artist = parcel.readString() ?: ""
        imageColor = parcel.readString() ?: ""
        externalId = parcel.readInt()
        duration = parcel.readLong()
        // valueOf throws on a name that is not a State constant. A null string falls back to
        // NETWORK.
        state = State.valueOf(parcel.readString() ?: "NETWORK")
        size = parcel.readLong()
        path = parcel.readString() ?: ""
        downloadId = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(link)
        parcel.writeInt(liked)
        parcel.writeInt(played)
        parcel.writeInt(downloaded)
        parcel.writeLong(updated)
        parcel.writeByte(if (isNew) 1 else 0)
        parcel.writeByte(if (isLiked) 1 else 0)
        parcel.writeLong(dateTs)
        parcel.writeString(image)
        parcel.writeString(name)
        parcel.writeString(artist)
        parcel.writeString(imageColor)
        parcel.writeInt(externalId)
        parcel.writeLong(duration)
        // Writes the enum constant's name, which valueOf reads back, so a renamed constant must
        // match on both sides.
        parcel.writeString(state.toString())
        parcel.writeLong(size)
        parcel.writeString(path)
        parcel.writeLong(downloadId)
    }

    override fun describeContents(): Int = 0

    /**
     * The companion is named CREATOR so Android's Parcelable machinery finds it as the static
     * CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<Podcast> {
        override fun createFromParcel(parcel: Parcel): Podcast {
            return Podcast(parcel)
        }
        override fun newArray(size: Int): Array<Podcast?> {
            return arrayOfNulls(size)
        }
    }
}
