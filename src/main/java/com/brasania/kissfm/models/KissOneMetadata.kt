/*
 * Holds a list of alternative songs, empty until set.
 */
package com.brasania.kissfm.models

class KissOneMetadata {

    var songs: List<KissOneAlternativeSong> = emptyList()

}
