/*
 * Helpers for writing Kotlin values into Gson objects.
 */
package app.codec

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

internal fun JsonObject.putElement(key: String, value: JsonElement) {
    // Removing first moves a replaced key to the end of the object's insertion order.
    remove(key)
    add(key, value)
}

/**
 * Other types throw IllegalStateException through error.
 */
internal fun Any?.toJsonElement(): JsonElement {
    return when (this) {
        null -> JsonNull.INSTANCE
        is Number -> JsonPrimitive(this)
        is String -> JsonPrimitive(this)
        is Boolean -> JsonPrimitive(this)
        is JsonElement -> this
        is JsonBuilder -> this.element
        else -> error("doesn't support type: ${this::class.java.name}")
    }
}
