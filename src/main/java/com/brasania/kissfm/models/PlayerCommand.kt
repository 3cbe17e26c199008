/*
 * Wraps a Command value; the class is open, so it can be subclassed.
 */
package com.brasania.kissfm.models

open class PlayerCommand(val command: Command) {
    enum class Command {
        PLAY, STOP,
        PAUSE, RESUME,
        SEEK
    }
}
