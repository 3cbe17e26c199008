/*
 * Holds the player's mutable state: the station, song, player state and a playlist with a position
 * in it. copy makes a shallow snapshot that shares the song and list objects. resetWith adopts
 * another playback's values but keeps none of its state.
 */
package com.brasania.kissfm.models

class Playback {

    var station: Station = Station.KissNone

    var song = Song()

    var state = PlayerState.IDLE

    var playList: List<PlayerSource> = emptyList()

    var playlistPosition: Int = 0

    fun copy(): Playback {
        return Playback().also {
            it.station = this.station
            it.song = this.song
            it.state = this.state
            it.playList = this.playList
            it.playlistPosition = this.playlistPosition
        }
    }

    fun resetWith(state: Playback): Playback {
        this.station = state.station
        this.song = state.song
        // The state always restarts as IDLE, whatever the source holds.
        this.state = PlayerState.IDLE
        this.playList = state.playList
        this.playlistPosition = state.playlistPosition
        return this
    }

    fun isPlaying(): Boolean {
        return state == PlayerState.PLAY || state == PlayerState.BUFFERING
    }

    fun isNavigatable() : Boolean{
        // A single source, or none, gives nothing to move between.
        return playList.size > 1
    }

    fun isPaused(): Boolean {
        return state == PlayerState.PAUSE
    }

}
