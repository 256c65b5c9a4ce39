/*
 * Extends JsonNode with a private AttributeMap held by each wrapper instance.
 */
package com.garviria.util.json

import com.google.gson.JsonElement

class JsonWrapper(element: JsonElement) : JsonNode(element) {

    private val attributes = AttributeMap()
}
