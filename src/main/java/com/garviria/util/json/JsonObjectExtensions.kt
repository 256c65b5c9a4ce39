package com.garviria.util.json

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.e_2

fun JsonObject.putElement(key: String, value: JsonElement) {
    // M is called with the key before add replaces any existing member.
    M(key)
    add(key, value)
}

private val emptyArrayLazy = lazy { e_2() }
