/*
 * A program name and image; isDefault spots the placeholder name.
 */
package com.brasania.kissfm.models

class KissOneProgram {

    companion object {
        const val DEFAULT_NAME = "Loading..."
    }

    var name = DEFAULT_NAME

    var image = ""

    fun isDefault() = name == DEFAULT_NAME

}
