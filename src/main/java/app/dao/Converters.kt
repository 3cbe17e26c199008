/*
 * Room type converters that store enums by their constant name and string lists as Gson JSON text.
 * They let entities keep these fields in plain text columns.
 */
package app.dao

import androidx.room.TypeConverter
import com.google.gson.Gson

class Converters {

    companion object {

        @TypeConverter
        @JvmStatic
        fun chartTypeToString(type: com.brasania.kissfm.models.Chart.Type): String {
            return type.name
        }




        @TypeConverter
        @JvmStatic
        fun listToJson(value: List<String>): String =  Gson().toJson(value)
        @TypeConverter
        @JvmStatic
        fun listFromJson(value: String): List<String> {
            // The token subclass keeps List<String> visible at runtime, which Gson needs to build
            // the list's elements.
            val listType = StringListTypeToken().type
            return Gson().fromJson(value,listType)

        }


        @TypeConverter
        @JvmStatic
        fun stateFromString(stateName: String?): com.brasania.kissfm.models.Podcast.State? {
            // A null column stays null. A name that matches no State constant makes valueOf throw
            // IllegalArgumentException.
            return stateName?.let { com.brasania.kissfm.models.Podcast.State.valueOf(it) }
        }
        @TypeConverter
        @JvmStatic
        fun stateToString(state: com.brasania.kissfm.models.Podcast.State): String? {
            return state.name
        }
    }
}
