/*
 * Carries only an album's id and flags; isNew starts true, unlike PhotoAlbum.
 */
package com.brasania.kissfm.models

class PartialPhotoAlbum {

    var externalId = 0

    var isNew = true

    var isLiked = false
}
