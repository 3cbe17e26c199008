/*
 * Describes a playable station: its normal and HD stream addresses, whether playback can pause, a
 * display name, a drawable and a Type that drives grouping. The companion holds fixed presets
 * built with apply. Callers pick a preset and read its fields, ask getStreamUri for a parsed
 * address, or convert it with toPlayerSource for playback. The is... helpers and equals look only
 * at Type, so two stations with the same Type compare equal whatever their URLs or names.
 */
package com.brasania.kissfm.models

import android.net.Uri

import com.brasania.kissfm.R

class Station {
    /**
     * Left at its empty default by the KissPodcast, KissTop40 and KissTop10 presets.
     */
    var streamUrl: String = ""
    var hdStreamUrl: String = ""
    var isPausable: Boolean = false
    var name: String = ""
    var type: Type = Type.NONE
    /**
     * Among the presets, only KissOneVideo sets this, and its address is an .m3u8 playlist.
     */
    var isHls: Boolean = false
    /**
     * Stays 0 unless a preset assigns a drawable id.
     */
    var imageResource: Int = 0

    /**
     * hd picks hdStreamUrl over streamUrl; the chosen string is parsed as it stands, with no check
     * that it holds an address.
     */
    fun getStreamUri(hd: Boolean = false): Uri {
        val uriString = if (hd) hdStreamUrl else streamUrl
        return Uri.parse(uriString)
    }

    /**
     * Only type is compared, so KissOne equals any other Station whose type is KISS_ONE, even one
     * with different URLs or name.
     */
    override fun equals(other: Any?): Boolean {
        return other != null
                && other is Station
                && type == other.type
    }

    override fun hashCode(): Int {
        val baseHash = 31 * (31 * streamUrl.hashCode() + hdStreamUrl.hashCode())
        return (31 * (baseHash + isPausable.hashCode())) + type.hashCode()
    }

    /**
     * KISS_ONE_VIDEO counts here too, so the video preset is grouped with the audio one.
     */
    fun isKissOne(): Boolean {
        return type == Type.KISS_ONE || type == Type.KISS_ONE_VIDEO
    }

    /**
     * Five types count here; KISS_ONE, KISS_ONE_VIDEO, the podcast and Top types and NONE all
     * return false.
     */
    fun isKissTwo(): Boolean {
        return ((type == Type.KISS_DIGITAL)
                || (type == Type.KISS_DEEP)
                || (type == Type.KISS_BLACK)
                || (type == Type.KISS_UKRAINE)
                || (type == Type.KISS_TRENDZ))
    }

    fun isPodcast(): Boolean {
        return type == Type.KISS_PODCAST
    }

    /**
     * id is type.ordinal, so adding or reordering Type constants shifts every id; KISS_DEEP
     * currently gives 4. The non-HD stream is always used.
     */
    fun toPlayerSource(): PlayerSource {
        val playerSource = PlayerSource()
        playerSource.id = type.ordinal
        playerSource.streamUri = getStreamUri(false)
        return playerSource
    }

    /**
     * Prints name, isPausable and type only, leaving both URLs out.
     */
    override fun toString(): String {
        return StringBuilder()
            .append("{ name: ")
            .append(name)
            .append(", isPausable: ")
            .append(isPausable)
            .append(", type: ")
            .append(type)
            .append(" }")
            .toString()
    }

    /**
     * Declaration order matters because toPlayerSource uses each constant's ordinal as the player
     * id.
     */
    enum class Type(t: String) {
        NONE("NONE"),
        KISS_ONE("KISS_ONE"),
        KISS_ONE_VIDEO("KISS_ONE_VIDEO"),
        KISS_DIGITAL("KISS_DIGITAL"),
        KISS_DEEP("KISS_DEEP"),
        KISS_BLACK("KISS_BLACK"),
        KISS_TRENDZ("KISS_TRENDZ"),
        KISS_UKRAINE("KISS_UKRAINE"),
        KISS_PODCAST("KISS_PODCAST"),
        KISS_TOP40("KISS_TOP40"),
        KISS_TOP10("KISS_TOP10")
    }

    companion object {
        /**
         * Each preset is one shared instance with mutable fields, so a change made through one
         * reference is seen by every caller holding it.
         */
        val KissNone = Station().apply {
            type = Type.NONE
        }
        val KissOne = Station().apply {
            type = Type.KISS_ONE
            streamUrl = "http://radio.example/Live"
            hdStreamUrl = "http://radio.example/Live_HD"
            isPausable = false
            name = "On Air"
            imageResource = R.drawable.kiss_one
        }
        val KissOneVideo = Station().apply {
            type = Type.KISS_ONE_VIDEO
            // The normal and HD addresses are the same playlist, so the hd flag makes no
            // difference for this preset.
            streamUrl = "http://video.example/live/smil:live.smil/playlist.m3u8"
            hdStreamUrl = "http://video.example/live/smil:live.smil/playlist.m3u8"
            isPausable = false
            name = "On Air Video"
            isHls = true
            imageResource = R.drawable.kiss_one
        }
        val Kiss2Deep = Station().apply {
            type = Type.KISS_DEEP
            streamUrl = "http://radio.example/Live_Deep"
            hdStreamUrl = "http://radio.example/Live_Deep_HD"
            isPausable = false
            name = "Deep"
            imageResource = R.drawable.kiss2_deep
        }
        val Kiss2Digital = Station().apply {
            type = Type.KISS_DIGITAL
            streamUrl = "http://radio.example/Live_Digital"
            hdStreamUrl = "http://radio.example/Live_Digital_HD"
            isPausable = false
            name = "Digital"
            imageResource = R.drawable.kiss2_digital
        }
        val Kiss2Ukraine = Station().apply {
            type = Type.KISS_UKRAINE
            streamUrl = "http://radio.example/Live_Ukr"
            hdStreamUrl = "http://radio.example/Live_Ukr_HD"
            isPausable = false
            name = "Ukraine"
            imageResource = R.drawable.kiss2_ukrainian
        }
        val Kiss2Black = Station().apply {
            type = Type.KISS_BLACK
            streamUrl = "http://radio.example/Live_Black"
            hdStreamUrl = "http://radio.example/Live_Black_HD"
            isPausable = false
            name = "Black"
            imageResource = R.drawable.kiss2_black
        }
        val Kiss2Trendz = Station().apply {
            type = Type.KISS_TRENDZ
            streamUrl = "http://radio.example/Live_Trendz"
            hdStreamUrl = "http://radio.example/Live_Trendz_HD"
            isPausable = false
            name = "Trendz"
            imageResource = R.drawable.kiss_one
        }
        /**
         * This preset and the two Top presets are pausable and set no stream URL.
         */
        val KissPodcast = Station().apply {
            type = Type.KISS_PODCAST
            isPausable = true
            name = "Podcasts"
            imageResource = R.drawable.kiss_podcasts
        }
        val KissTop40 = Station().apply {
            type = Type.KISS_TOP40
            isPausable = true
            name = "Top 40"
            imageResource = R.drawable.kiss_one
        }
        val KissTop10 = Station().apply {
            type = Type.KISS_TOP10
            isPausable = true
            name = "Top 10"
            imageResource = R.drawable.kiss_one
        }
    }
}
