/*
 * Holds plain data for one poster, compared by value on its fields. formattedDate is left out of
 * both equals and hashCode.
 */
package com.brasania.kissfm.models

class Poster() {
    var externalId: Int = 0
    var title: String = ""
    var thumb: String = ""
    var image: String = ""
    var isLiked: Boolean = false
    var date = ""
    var views: Int = 0
    var likes: Int = 0
    var description: String = ""

    /**
     * A new poster starts with isNew set. Because isNew is part of equality, clearing it makes the
     * poster unequal to an otherwise identical copy.
     */
    var isNew: Boolean = true
    var formattedDate = ""

    /**
     * Two posters with the same externalId are equal only while every other field hashCode uses
     * also matches.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is Poster &&
                other.externalId == this.externalId
               && other.isLiked == this.isLiked
               && other.views == this.views
               && other.likes == this.likes
               && other.image == this.image
               && other.title == this.title && other.thumb == this.thumb
               && other.description == this.description && other.date == this.date && other.isNew == this.isNew
    }

    /**
     * Applies the 31-multiplier hash to exactly the fields equals compares. The Int arithmetic may
     * overflow and wrap, which is harmless for a hash value.
     */
    override fun hashCode(): Int {
        var result = externalId
        result = 31 * result + title.hashCode()
        result = 31 * result + thumb.hashCode()
        result = 31 * result + image.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + views
        result = 31 * result + likes
        result = 31 * result + date.hashCode()
        result = 31 * result + isLiked.hashCode()
        result = 31 * result + isNew.hashCode()
        return result
    }
}
