/*
 * Builds Gson trees through a small DSL. newArray or newObject wraps a fresh element, runs the
 * builder on it and returns the element. put converts values into an object, and putNested builds
 * a child the same way and stores it under a key.
 */
package app.codec

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

@JvmInline
internal value class JsonBuilder(val element: JsonElement) {
    companion object Factory {
        fun newArray(builder: JsonBuilder.() -> Unit): JsonElement =
            JsonBuilder(JsonArray())
                .apply(builder)
                .element
        fun newObject(builder: JsonBuilder.() -> Unit): JsonElement =
            JsonBuilder(JsonObject())
                .apply(builder)
                .element
    }

    fun asJsonObject(): JsonObject = element.asJsonObject

    fun asString(): String = element.asString

    /**
     * Throws IllegalStateException when the wrapped element is an array; putNested relies on this.
     */
    fun put(key: String, value: Any?) {
        asJsonObject().put(key, value)
    }

    fun putNested(key: String, builder: JsonBuilder.() -> Unit) {
        // An array is tried first; putting keys into it fails, so the builder then runs on an object
        val nestedElement = try {
            // On failure the builder runs again, so its side effects repeat; a builder that puts
            // nothing yields an empty array.
            newArray { builder(this) }
        } catch (e: IllegalStateException) {
            newObject { builder(this) }
        }
        put(key, JsonBuilder(nestedElement))
    }

    override fun toString(): String = element.toString()
}

private fun JsonObject.put(key: String, value: Any?) {
    putElement(key, value.toJsonElement())
}
