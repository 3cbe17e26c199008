package com.brasania.kissfm.utils

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import kotlin.reflect.KMutableProperty
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.javaField

/**
 * This factory fixes Gson default behavior to set 'null' for the non-nullable String fields where the JSON value is absent.
 * Right now only String non-nullable fields are supported.
 */
class GsonKotlinAdapterFactory : TypeAdapterFactory {
    override fun <T : Any> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // Only classes carrying the kotlin.Metadata annotation are wrapped; returning null lets
        // Gson use its usual adapter for every other type.
        val isKotlinClass = type.rawType.declaredAnnotations.any { it.annotationClass.java.name == "kotlin.Metadata" }
        if (!isKotlinClass) return null

        // The delegate skips this factory, so the wrapper never wraps itself.
        val delegate = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            override fun read(input: JsonReader?): T? {
                // A JSON null (or an enum name Gson does not know) reads as null and is passed on
                // as it is; there are no properties to fill.
                val resolvedValue = delegate.read(input) ?: return null
                (type.rawType as Class<*>).kotlin.memberProperties
                    .forEach {
                        // Only non-nullable String properties still null after parsing are
                        // replaced with an empty string; every other property keeps the parsed
                        // value.
                        if (!it.returnType.isMarkedNullable && it.getter.call(resolvedValue) == null && it.returnType == String::class.createType()) {
                            // A val has no setter, so its backing field is written, as Gson
                            // itself writes fields.
                            if (it is KMutableProperty<*>) it.setter.call(resolvedValue, "")
                            else it.javaField?.apply { isAccessible = true }?.set(resolvedValue, "")
                        }
                    }
                return resolvedValue
            }

            override fun write(out: JsonWriter?, value: T) {
                delegate.write(out, value)
            }
        }
    }
}
