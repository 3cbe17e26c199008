/*
 * Holds one video entry, with thumbColor read by Gson from the thumb_color key. equals and
 * hashCode cover all thirteen fields. As a result, a copy whose like count, view count or isLiked
 * flag has changed is a different value wherever equality or hashing is used.
 */
package com.brasania.kissfm.models

import com.google.gson.annotations.SerializedName

class Video {
    var externalId = 0
    var link = ""
    var title = ""
    var thumb = ""
    @SerializedName("thumb_color")
    var thumbColor = ""
    var views = 0
    var likes = 0
    var date = ""
    var videoId = ""
    var videoUrl = ""
    var isNew = false
    var isLiked = false
    var formattedDate = ""

    /**
     * Compares every field hashCode uses, so a change to any of them, a new like or view count
     * included, makes two copies of one video unequal.
     */
    override fun equals(other: Any?): Boolean {
        // The is check smart-casts other to Video, so the comparisons after it can read its
        // fields.
        return other != null
                && other is Video
                && externalId == other.externalId
                && isLiked == other.isLiked
                && views == other.views
                && likes == other.likes
                && link == other.link
                && videoId == other.videoId
                && title == other.title && thumb == other.thumb && thumbColor == other.thumbColor
                && date == other.date && videoUrl == other.videoUrl
                && formattedDate == other.formattedDate && isNew == other.isNew
    }

    /**
     * Folds the fields in with the multiplier 31, in a fixed order, and lets Int arithmetic wrap
     * on overflow. views and likes enter as raw numbers. For example, with externalId 2 the first
     * step gives 62 plus the hash of link.
     */
    override fun hashCode(): Int {
        var result = externalId
        result = 31 * result + link.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + thumb.hashCode()
        result = 31 * result + thumbColor.hashCode()
        result = 31 * result + views
        result = 31 * result + likes
        result = 31 * result + date.hashCode()
        result = 31 * result + videoId.hashCode()
        result = 31 * result + videoUrl.hashCode()
        result = 31 * result + formattedDate.hashCode()
        result = 31 * result + isLiked.hashCode()
        result = 31 * result + isNew.hashCode()
        return result
    }
}
