/*
 * Converts values to and from JSON through one shared Gson instance. The Type overloads keep
 * generic element types that erasure would otherwise lose.
 */
package unnamed

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * Reads and writes JSON with Gson.
 */
object JsonUtil {

    private val gson = Gson()

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun toJson(value: Any?, type: Type): String = gson.toJson(value, type)

    @JvmStatic
    fun <T> fromJson(json: String?, type: Type): T = gson.fromJson<T>(json, type)
}
