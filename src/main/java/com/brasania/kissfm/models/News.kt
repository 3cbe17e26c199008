/*
 * Holds one news item as mutable fields with non-null defaults, which Gson fills and Android
 * passes between components as a Parcelable. writeToParcel and the Parcel constructor share one
 * fixed field order, and CREATOR builds each item through that constructor. equals and hashCode
 * cover the same fields and both leave out formattedDate, so two items that differ only in it are
 * equal and hash alike.
 */
package com.brasania.kissfm.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class News() : Parcelable {
    var content = ""

    var link = ""

    var thumb = ""

    @SerializedName("thumb_color")
    var thumbColor = ""

    var title = ""

    var date = ""

    var image = ""

    var type = ""

    var formattedDate = ""

    var externalId = 0

    var views = 0

    var likes = 0

    var isLiked = false

    var isNew = false

    /**
     * Reads fields in exactly the order writeToParcel writes them, and a null string becomes "".
     */
    constructor(parcel: Parcel) : this() {
        content = parcel.readString() ?: ""
        link = parcel.readString() ?: ""
        thumb = parcel.readString() ?: ""
        thumbColor = parcel.readString() ?: ""
        title = parcel.readString() ?: ""
        date = parcel.readString() ?: ""
        image = parcel.readString() ?: ""
        type = parcel.readString() ?: ""
        formattedDate = parcel.readString() ?: ""
        externalId = parcel.readInt()
        views = parcel.readInt()
        likes = parcel.readInt()
        // A byte of 0 reads as false and any other byte as true, which matches the 1 or 0 that
        // writeToParcel writes.
        isLiked = parcel.readByte() != 0.toByte()
        isNew = parcel.readByte() != 0.toByte()
    }

    /**
     * Equality compares the fields hashCode uses, so the news list rebinds a row whose title,
     * thumbnail or new flag changed. formattedDate, made from date, is ignored.
     */
    override fun equals(other: Any?): Boolean {
        // The is check also smart-casts other so its fields can be read below; null or any other
        // type falls through to false.
        if (other != null && other is News) {
            if (externalId == other.externalId && isLiked == other.isLiked && views == other.views &&
                    content == other.content && likes == other.likes &&
                    date == other.date && link == other.link && title == other.title &&
                    thumb == other.thumb && thumbColor == other.thumbColor && image == other.image &&
                    type == other.type && isNew == other.isNew) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        // Starts from content and folds in each later field as result * 31 + its hash, letting Int
        // overflow wrap. formattedDate is skipped here as in equals, because equal objects must
        // hash alike.
        var result = content.hashCode()
        result = result * 31 + link.hashCode()
        result = result * 31 + thumb.hashCode()
        result = result * 31 + thumbColor.hashCode()
        result = result * 31 + title.hashCode()
        result = result * 31 + date.hashCode()
        result = result * 31 + image.hashCode()
        result = result * 31 + type.hashCode()
        // Int fields add their own value, so externalId 7 adds 7 after the multiply.
        result = result * 31 + externalId
        result = result * 31 + views
        result = result * 31 + likes
        result = result * 31 + isLiked.hashCode()
        result = result * 31 + isNew.hashCode()
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This order is the wire format: the Parcel constructor must read the same fields in the
        // same order, or every later value lands in the wrong field.
        parcel.writeString(content)
        parcel.writeString(link)
        parcel.writeString(thumb)
        parcel.writeString(thumbColor)
        parcel.writeString(title)
        parcel.writeString(date)
        parcel.writeString(image)
        parcel.writeString(type)
        // formattedDate travels in the parcel even though equals and hashCode ignore it.
        parcel.writeString(formattedDate)
        parcel.writeInt(externalId)
        parcel.writeInt(views)
        parcel.writeInt(likes)
        // Each Boolean goes out as one byte, 1 for true and 0 for false.
        parcel.writeByte(if (isLiked) 1 else 0)
        parcel.writeByte(if (isNew) 1 else 0)
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are reported.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<News> {
        override fun createFromParcel(parcel: Parcel): News {
            return News(parcel)
        }

        override fun newArray(size: Int): Array<News?> {
            // Every slot starts as null for the caller to fill.
            return arrayOfNulls(size)
        }
    }

}
