/*
 * A song that gets its artist and name by splitting onair at " - ".
 */
package com.brasania.kissfm.models

import androidx.room.Entity
import androidx.room.Ignore

@Entity
class KissOneAlternativeSong : Song() {

    override var timestamp: Long = 0L
        get() = field * 1000L

    override var image = ""

    @Ignore
    var onair = ""

    /**
     * "A - B" gives artist "A" and name "B"; without the separator the name is "". Both setters
     * ignore their value.
     */
    override var artist: String
        get() = onair.split(" - ").first()
        set(value) {}

    override var name: String
        get() = onair.split(" - ").getOrNull(1) ?: ""
        set(value) {}

}
