/*
 * Maps any error to a default VerifyData, ignoring the error itself.
 */
package app.repository

import com.brasania.kissfm.models.VerifyData

object ErrorToVerifyData {

    fun toVerifyData(error: Throwable): VerifyData {
        return VerifyData()
    }
}
