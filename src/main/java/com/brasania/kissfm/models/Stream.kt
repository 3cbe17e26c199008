/*
 * Holds one stream's target, URL, bitrate (128 unless set) and HD flag.
 */
package com.brasania.kissfm.models

class Stream {
    var id: Int? = null
    var target = ""
    var url = ""
    var bitrate = 128
    var hd = false
}
