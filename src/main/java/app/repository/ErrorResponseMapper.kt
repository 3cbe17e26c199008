/*
 * Turns any error into an HTTP 500 response with an empty body, which isSuccessful then reports as
 * not successful.
 */
package app.repository

import io.reactivex.functions.Function
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

object ErrorResponseMapper : Function<Throwable, Response<Void>> by Function<Throwable, Response<Void>>({
    Response.error<Void>(500, "".toResponseBody(null))
})
