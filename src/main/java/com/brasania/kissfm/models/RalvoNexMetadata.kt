package com.brasania.kissfm.models

class RalvoNexMetadata {

    /**
     * Defaults to an empty list, not null.
     */
    var songs: List<RalvoNexAlternativeSong> = emptyList()

}
