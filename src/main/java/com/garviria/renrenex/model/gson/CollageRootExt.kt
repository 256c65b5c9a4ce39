package com.garviria.renrenex.model.gson

import com.garviria.renrenex.model.collage.Collage
import com.google.gson.JsonObject
import org.json.JSONException

/**
 * Returns the complete JSON of the collage
 */
val Collage.serverStructure: String
    get() = CollageRoot.versionedTypeAdapterGson(CollageRoot.STRUCT_DEFAULT_VERSION).toJson(CollageRoot(this))

/**
 * Returns a JSON string that only contains collageStruct
 *
 * @return JSON String outcome
 *
 * @see #getServerStructure() for a complete data set
 */
val Collage.structure: String
    get() {

        val gson = CollageRoot.versionedTypeAdapterGson(CollageRoot.STRUCT_DEFAULT_VERSION)
        val jsonElement = gson.toJsonTree(CollageRoot(this))
        // Only an object tree can hold the "collage" member, so anything else is rejected.
        if (!jsonElement.isJsonObject || jsonElement !is JsonObject) {
            throw JSONException("Cannot extract json structure from collage")
        }

        // Keeps only the nested collage "json" object and drops the rest of the CollageRoot tree.
        return jsonElement.getAsJsonObject("collage").getAsJsonObject("json").toString()
    }
