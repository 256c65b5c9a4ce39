/*
 * Finds the AccessType whose stringVal exactly equals the JSON string, so "iap" gives Purchase. A
 * string that matches no constant makes first throw NoSuchElementException, which fails the whole
 * parse.
 */
package com.garviria.renrenex.api.model.dto

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class AccessTypeAdapter : JsonDeserializer<AccessType> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): AccessType {
        return AccessType.values().first { it.stringVal == json.asString }
    }
}
