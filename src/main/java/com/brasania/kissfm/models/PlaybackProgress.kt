/*
 * Reports the position, buffered amount and duration of one item of a station type.
 */
package com.brasania.kissfm.models

data class PlaybackProgress(
        var stationType: Station.Type,
        var id: Int,
        var progress: Long,
        var bufferProgress: Long,
        var duration: Long)


/**
 * Sets id to -1 and all three times to zero.
 */
fun EmptyPlaybackProgress(type: Station.Type) = PlaybackProgress(type, -1, 0, 0, 0)
