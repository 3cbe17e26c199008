/*
 * Carries only a news item's id, counters and flags; isNew starts true.
 */
package com.brasania.kissfm.models

class PartialNews {

    var externalId = 0

    var views = 0

    var likes = 0

    var isNew = true

    var isLiked = false
}
