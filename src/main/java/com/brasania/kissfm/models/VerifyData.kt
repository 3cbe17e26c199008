/*
 * Carries external ids and start and end date strings, which Gson maps to snake_case keys.
 */
package com.brasania.kissfm.models

import com.google.gson.annotations.SerializedName

class VerifyData {
    @SerializedName("external_ids")
    var externalIds: List<Int> = emptyList()

    @SerializedName("start_date")
    var startDate: String = ""

    @SerializedName("end_date")
    var endDate: String = ""
}
