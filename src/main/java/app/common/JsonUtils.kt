/*
 * Wraps one lazily built Gson instance for converting objects to and from JSON, and flattens an
 * org.json object into a map of strings.
 */
package app.common

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject
import java.lang.reflect.Type

object JsonUtils {
    private val gson: Gson by lazy { GsonBuilder().create() }


    @JvmStatic
    fun <T> fromJson(json: String, type: Type): T {
        return gson.fromJson(json, type)
    }

    @JvmStatic
    fun toJson(any: Any?): String {
        // A null input yields an empty string rather than the JSON literal null.
        if (any == null) return ""
        return gson.toJson(any)
    }

    @JvmStatic
    fun toMap(j:JSONObject): Map<String,String> {
        val args:HashMap<String,String> = hashMapOf()
        val keys = j.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = j[key]
            // Each value is stored through toString, so nested objects and arrays become their
            // JSON text.
            args[key] = value.toString()
        }

        return args
    }
}
