package app.repository

import io.reactivex.functions.Predicate
import retrofit2.Response

/**
 * Keeps a response only when its status is 2xx.
 */
object ResponseSuccessFilter : Predicate<Response<*>> by Predicate<Response<*>>({ response -> response.isSuccessful })
