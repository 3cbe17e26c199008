/*
 * Holds one photo album, which Gson fills (thumb_url maps to thumb and thumb_color to thumbColor)
 * and Android passes as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, which is not the order they are declared in, and CREATOR builds each
 * album through that constructor. equals and hashCode both cover every field, including
 * formattedDate and the photos list.
 */
package com.brasania.kissfm.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PhotoAlbum() : Parcelable {
    var name = ""

    var link = ""

    var date = ""

    @SerializedName("thumb_url")
    var thumb = ""

    @SerializedName("thumb_color")
    var thumbColor = ""

    var photos = listOf<String>()

    var formattedDate = ""

    var externalId = 0

    var views = 0

    var likes = 0

    var photoCount = 0

    var isLiked = false

    var isNew = false

    constructor(parcel: Parcel) : this() {
        // Must mirror writeToParcel step for step: externalId, name, link, views, likes, date,
        // formattedDate, photoCount, the two flag bytes, thumb, thumbColor, then photos. A null
        // string becomes "" and a null list becomes empty.
        externalId = parcel.readInt()
        name = parcel.readString() ?: ""
        link = parcel.readString() ?: ""
        views = parcel.readInt()
        likes = parcel.readInt()
        date = parcel.readString() ?: ""
        formattedDate = parcel.readString() ?: ""
        photoCount = parcel.readInt()
        // Any nonzero byte reads as true.
        isLiked = parcel.readByte() != 0.toByte()
        isNew = parcel.readByte() != 0.toByte()
        thumb = parcel.readString() ?: ""
        thumbColor = parcel.readString() ?: ""
        photos = parcel.createStringArrayList() ?: listOf()
    }

    /**
     * Equality looks at every field hashCode uses, so albums that differ in name, dates,
     * thumbnails, photos or the new flag are not equal and the grid rebinds their cells.
     */
    override fun equals(other: Any?): Boolean {
        // The is check smart-casts other; null or another type returns false. photos is compared
        // by list content, not identity.
        if (other != null && other is PhotoAlbum) {
            if (externalId == other.externalId && isLiked == other.isLiked && views == other.views &&
                    likes == other.likes && photoCount == other.photoCount && name == other.name &&
                    link == other.link && date == other.date && formattedDate == other.formattedDate &&
                    isNew == other.isNew && thumb == other.thumb && thumbColor == other.thumbColor &&
                    photos == other.photos) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        // Seeds the hash with externalId and folds in each later field as result * 31 + its hash,
        // letting Int overflow wrap; externalId 5 followed by a name whose hash is h gives 155 +
        // h.
        var result = externalId
        result = result * 31 + name.hashCode()
        result = result * 31 + link.hashCode()
        result = result * 31 + views
        result = result * 31 + likes
        result = result * 31 + date.hashCode()
        result = result * 31 + formattedDate.hashCode()
        result = result * 31 + photoCount
        result = result * 31 + isLiked.hashCode()
        result = result * 31 + isNew.hashCode()
        result = result * 31 + thumb.hashCode()
        result = result * 31 + thumbColor.hashCode()
        // A list hash combines its element hashes in order, so the same URLs in another order hash
        // differently.
        result = result * 31 + photos.hashCode()
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(externalId)
        parcel.writeString(name)
        parcel.writeString(link)
        parcel.writeInt(views)
        parcel.writeInt(likes)
        parcel.writeString(date)
        parcel.writeString(formattedDate)
        parcel.writeInt(photoCount)
        // Each flag is written as a single byte, 1 or 0.
        parcel.writeByte(if (isLiked) 1 else 0)
        parcel.writeByte(if (isNew) 1 else 0)
        parcel.writeString(thumb)
        parcel.writeString(thumbColor)
        // photos goes last and is read back by createStringArrayList.
        parcel.writeStringList(photos)
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so this returns no flags.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PhotoAlbum> {
        override fun createFromParcel(parcel: Parcel): PhotoAlbum {
            return PhotoAlbum(parcel)
        }

        override fun newArray(size: Int): Array<PhotoAlbum?> {
            return arrayOfNulls(size)
        }
    }

}
