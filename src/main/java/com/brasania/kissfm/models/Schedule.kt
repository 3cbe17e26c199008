/*
 * Holds one schedule entry. hasHost is true for any non-empty host.
 */
package com.brasania.kissfm.models

class Schedule(){
    var id: Int = 0
    var date: String = ""
    var day = ""
    var time = ""
    var host: String = ""
    var link: String = ""
    var title: String = ""
    var description: String = ""
    var image: String = ""

    fun hasHost() = host.length > 0
}
