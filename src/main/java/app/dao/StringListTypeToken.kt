/*
 * Subclass that captures List<String> so Gson can recover the element type at runtime.
 */
package app.dao

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>()
