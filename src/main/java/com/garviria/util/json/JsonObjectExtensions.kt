package com.garviria.util.json

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonArray

fun JsonObject.putElement(key: String, value: JsonElement) {
    // remove is called with the key before add replaces any existing member.
    remove(key)
    add(key, value)
}

private val emptyArrayLazy = lazy { JsonArray() }
