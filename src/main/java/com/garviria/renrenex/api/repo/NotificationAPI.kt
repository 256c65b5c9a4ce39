/*
 * Builds a JsonObject whose "payload" member is the given string parsed as JSON, so it nests as a
 * tree rather than as escaped text.
 */
package com.garviria.renrenex.api.repo

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

fun createPayload(payload: String): JsonObject {
    return JsonObject().apply {
        add("payload", Gson().fromJson(payload, object :
            TypeToken<JsonElement>() {}.type))
    }
}
