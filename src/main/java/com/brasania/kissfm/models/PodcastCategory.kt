/*
 * Holds a podcast category and parcels its five fields in the primary constructor's order.
 * Equality and hashing depend only on the name.
 */
package com.brasania.kissfm.models

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale

data class PodcastCategory(
        val name: String = "",
        var image: String = "",
        var imageColor: String = "#ffffff",
        var hasNewItems: Boolean = false,
        var updateAt: Long = System.currentTimeMillis()
) : Parcelable {
	constructor(parcel: Parcel) : this(
			parcel.readString() ?: "",
			parcel.readString() ?: "",
			parcel.readString() ?: "",
			parcel.readByte() != 0.toByte(),
			parcel.readLong()
	)

	/**
	 * Compares names case-sensitively, while hashCode lowercases them. "Pop" and "pop" therefore
	 * hash alike but are not equal, and equal names always hash alike, as the contract requires.
	 */
	override fun equals(other: Any?): Boolean = other != null && other is PodcastCategory && other.name == this.name

	override fun hashCode(): Int = name.lowercase(Locale.US).hashCode()

	override fun toString() = "[ name = $name, image = $image, has_new_items = $hasNewItems]"

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(name)
		parcel.writeString(image)
		parcel.writeString(imageColor)
		parcel.writeByte(if (hasNewItems) 1 else 0)
		parcel.writeLong(updateAt)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<PodcastCategory> {
		override fun createFromParcel(parcel: Parcel): PodcastCategory {
			return PodcastCategory(parcel)
		}

		override fun newArray(size: Int): Array<PodcastCategory?> {
			return arrayOfNulls(size)
		}
	}
}
