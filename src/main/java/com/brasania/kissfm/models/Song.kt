package com.brasania.kissfm.models

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class Song {

    companion object {
        private val timeFormatter = SimpleDateFormat("HH:mm", Locale.US)
        const val DEFAULT_ARTIST = "KISSFM" // default values
        const val DEFAULT_NAME = "The Best Dance Radio"
    }

    @Transient open var timestamp: Long = System.currentTimeMillis()
    @Transient open var artist: String = ""
    @Transient open var name: String = ""
    @Transient open var image: String = ""

    /**
     * The default id comes from hashCode, so the same name, artist and image keep their id
     * whenever they were played.
     */
    open val id: Int get() = hashCode()

    fun isEmpty() = name == "" && artist == ""

    fun isDefault() = artist == DEFAULT_ARTIST && name == DEFAULT_NAME

    fun isEmptyOrDefault() = isEmpty() || isDefault()

    /**
     * An image containing "croun.png" counts as no image.
     */
    fun hasImage() = image != "" && !image.contains("croun.png")

    fun partialEqual(song: Song?) = song != null && name == song.name && artist == song.artist

    fun toTimeStr() = timeFormatter.format(Date(timestamp))

    /**
     * timestamp is ignored here, so the same name, artist and image compare equal whenever they
     * were played. hashCode uses the same three fields to stay consistent.
     */
    override fun equals(other: Any?): Boolean = other != null && other is Song
            && name == other.name
            && artist == other.artist
            && image == other.image

    override fun hashCode(): Int {
        var result = artist.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + image.hashCode()
        return result
    }

    override fun toString(): String {
        return "{ timestamp: $timestamp, artist: $artist, name: $name, image: $image }"
    }
}
