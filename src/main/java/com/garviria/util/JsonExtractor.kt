/*
 * Reads typed values from a Gson JsonObject by key, falling back to the caller's default (or null)
 * when the key is empty, absent or holds JSON null. Every getter asks hasValue first, then
 * converts with Gson's as* accessors, which throw if a present value has the wrong shape.
 */
package com.garviria.util

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

object JsonExtractor {

    @JvmStatic
    fun getBoolean(json: JsonObject, key: String, defaultValue: Boolean): Boolean {
        return if (hasValue(json, key)) {
            json[key].asBoolean
        } else defaultValue

    }

    /**
     * The JSON array is expected like
     * {
     *   "key": [0f, 1f, ...]
     * }
     *
     * @param json the JSON object
     * @param key key
     * @return float array corresponding to the key
     */
    @JvmStatic
    fun getFloatArray(json: JsonObject, key: String, defaultValue: FloatArray?): FloatArray? {
        if (!hasValue(json, key)) return defaultValue

        val array: JsonArray = json.getAsJsonArray(key)
        if (array.size() < 0) return defaultValue

        // Each element goes through asFloat, so [0, 1.5] yields floatArrayOf(0f, 1.5f), and a
        // non-numeric element throws instead of returning the default.
        return FloatArray(array.size()) { array[it].asFloat }
    }

    @JvmStatic
    fun getFloat(json: JsonObject, key: String, defaultValue: Float): Float {
        return if (hasValue(json, key)) {
            json[key].asFloat
        } else defaultValue
    }

    @JvmStatic
    fun getElement(json: JsonObject, key: String): JsonElement? {
        return if (hasValue(json, key)) {
            json[key]
        } else null
    }

    @JvmStatic
    fun getString(json: JsonObject, key: String, defaultValue: String): String {
        return if (hasValue(json, key)) {
            json[key].asString
        } else defaultValue
    }

    /**
     * An empty key counts as absent without querying the object; otherwise the key must exist and
     * its value must not be JsonNull.
     */
    private fun hasValue(json: JsonObject, key: String): Boolean {
        return if (key.isEmpty()) false else json.has(key) && !json[key].isJsonNull
    }

    fun getInt(json: JsonObject, key: String, defaultValue: Int): Int {
        return if (hasValue(json, key)) {
            json[key].asInt
        } else defaultValue
    }
}
