/*
 * Holds a day number with display and internal names.
 */
package com.brasania.kissfm.models

class ScheduleDay() {
    var day = 0
    var dayDisplayName = ""
    var dayInternalName = ""
}
