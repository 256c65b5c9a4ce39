/*
 * Wraps Gson to parse JSON strings into typed objects, and to print objects or reformat JSON as
 * indented text.
 */
package app.util

import com.garviria.util.ServiceLocator
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.lang.reflect.Type

private val gson = GsonBuilder()
    .setPrettyPrinting()
    .create()

fun <T> String.fromJsonWith(customGson: Gson? = null,
                            type: Type)
        : T {
    // A null customGson falls back to the Gson instance registered in ServiceLocator, not the
    // local pretty-printing one.
    return (customGson ?: ServiceLocator.get<Gson>(Gson::class.java)).fromJson(this, type)
}

fun <T> String.fromJson(type: Type): T {
    return fromJsonWith<T>(type = type)
}

fun String.reformatJson() = gson.toJson(JsonParser().parse(this).asJsonObject)

fun JsonArray.toFloatArray(): FloatArray = FloatArray(size()) { get(it).asFloat }

fun Any.toJsonString(): String {
    return gson.toJson(this)
}
