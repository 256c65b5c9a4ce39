/*
 * Builds a Gson JsonObject by running the given block on a new JsonObjectBuilder.
 */
package com.garviria.util.json

import com.google.gson.JsonObject

// Literal DSL for Gson
fun buildJsonObject(objModifier: JsonObjectBuilder.() -> Unit): JsonObject {
    return JsonObjectBuilder(objModifier).getJsonObject()
}
