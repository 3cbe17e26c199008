/*
 * A player command that carries a seek position in progress.
 */
package com.brasania.kissfm.models

class SeekPlaybackCommand(
        command: PlayerCommand.Command,
        val progress: Long
) : PlayerCommand(command)
