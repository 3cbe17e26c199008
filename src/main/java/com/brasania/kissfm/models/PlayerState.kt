/*
 * Lists the six player states; isPlaying treats BUFFERING like PLAY.
 */
package com.brasania.kissfm.models

enum class PlayerState {
    IDLE, BUFFERING, PLAY, STOP, PAUSE, ERROR
}
