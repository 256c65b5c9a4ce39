/*
 * Collects properties into one JsonObject. The optional block runs during construction with this
 * builder as receiver, so any putValue calls inside it fill the object before getJsonObject
 * returns it.
 */
package com.garviria.util.json

import com.google.gson.JsonElement
import com.google.gson.JsonObject

class JsonObjectBuilder(objModifier: (JsonObjectBuilder.() -> Unit)? = null) {
    private val jsonObject: JsonObject = JsonObject()

    init {
        objModifier?.invoke(this)
    }

    fun getJsonObject(): JsonObject = jsonObject

    fun putValue(key: String, property: Any?) {
        when (property) {
            // Gson's add stores a null value as JsonNull. Types not listed, such as a List, throw
            // IllegalStateException.
            null -> jsonObject.add(key, null)
            is Number -> jsonObject.addProperty(key, property)
            is String -> jsonObject.addProperty(key, property)
            is Boolean -> jsonObject.addProperty(key, property)
            is JsonElement -> jsonObject.add(key, property)
            else -> throw IllegalStateException("doesn't support type: ${property.javaClass.name}")
        }
    }
}
