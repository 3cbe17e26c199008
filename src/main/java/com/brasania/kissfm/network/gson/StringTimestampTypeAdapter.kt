package com.brasania.kissfm.network.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class StringTimestampTypeAdapter : TypeAdapter<Long>() {

    // Gson has already written the field name, so only the value is written here.
    override fun write(out: JsonWriter, value: Long) {
        out.value(value)
    }

    // The timestamp arrives as a string of seconds; it is returned in milliseconds
    override fun read(reader: JsonReader?): Long {
        // A null reader yields 0 rather than throwing.
        if (reader == null) return 0
        val strValue = reader.nextString()
        val result = strValue.toLong()
        // The string holds seconds, so "1600" becomes 1600000 milliseconds; text that is not a
        // number makes toLong throw NumberFormatException.
        return result * 1000
    }

}
