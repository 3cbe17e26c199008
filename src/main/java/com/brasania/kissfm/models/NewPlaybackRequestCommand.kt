/*
 * A PlayerCommand fixed to PLAY that carries the Playback to start.
 */
package com.brasania.kissfm.models

class NewPlaybackRequestCommand(val playback: Playback) : PlayerCommand(PlayerCommand.Command.PLAY)
