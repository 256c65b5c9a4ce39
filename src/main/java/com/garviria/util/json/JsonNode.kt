/*
 * Wraps a Gson JsonElement so callers can navigate and read it. The object and array views are
 * cast lazily and cached once a cast succeeds. Child lookups return new JsonNode wrappers, and the
 * nullable getters run inside tryOrNull. setValue converts plain Kotlin values into JSON elements
 * and writes them into the cached object view through putElement.
 */
package com.garviria.util.json

import app.util.tryOrNull
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.lang.reflect.Type

open class JsonNode(val element: JsonElement) {
    /**
     * Gson's asJsonObject throws when the element is not an object, and lazy caches only a
     * successful result, so every failing access throws again.
     */
    private val objectLazy = lazy { element.asJsonObject }
    private val arrayLazy = lazy { element.asJsonArray }

    private val keysLazy = lazy { getObject().keySet().toList() }

    fun <T> deserialize(typeOfT: Type, context: JsonDeserializationContext): T? = context.deserialize(element, typeOfT)

    fun getElementAt(index: Int): JsonNode = JsonNode(getArray().get(index))

    /**
     * For a missing key, Gson's get returns null, which the non-null constructor parameter rejects
     * with an exception; findChild is the same lookup wrapped in tryOrNull.
     */
    fun getMember(str: String): JsonNode = JsonNode(getObject().get(str))

    fun getArray(): JsonArray = arrayLazy.value

    fun asBoolean(): Boolean = element.asBoolean

    fun getBoolean(key: String): Boolean? {
        return tryOrNull {
            findChild(key)?.asBoolean()
        }
    }

    fun getAsInt(): Int = element.asInt

    fun findChild(str: String): JsonNode? = tryOrNull { JsonNode(getObject().get(str)) }

    fun getObject(): JsonObject = objectLazy.value

    fun getAsString(): String = element.asString

    fun getString(key: String): String? = tryOrNull { findChild(key)?.getAsString() }

    fun setValue(key: String, value: Any?) {
        // For example, setValue("n", 3) stores the primitive 3, while setValue("n", null) keeps
        // the key and stores JsonNull.
        val jsonValue: JsonElement = when (value) {
            null -> JsonNull.INSTANCE
            is Number -> JsonPrimitive(value)
            is String -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            is JsonElement -> value
            else -> throw IllegalStateException("doesn't support type: ${value.javaClass.name}")
        }
        // Writes into the same JsonObject that element refers to, so the change is visible through
        // element.
        getObject().putElement(key, jsonValue)
    }
}
