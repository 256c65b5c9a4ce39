package com.garviria.renrenex.translator

import com.garviria.renrenex.model.gson.CollageRoot
import com.google.gson.Gson

/**
 * Translate models to json string, or back from json strings to models.
 */
class GsonModelTranslator : JsonConverter {
    /**
     * Every model is written and read through adapters fixed to collage format V6.
     */
    private val gson: Gson = CollageRoot.versionedTypeAdapterGson(CollageRoot.VersionEnum.V6)

    override fun toJson(model: Any): String {
        return gson.toJson(model)
    }

    override fun <T> fromJson(struct: String, type: Class<T>): T {
        // Gson returns null for empty input, so T can come back null here.
        return gson.fromJson(struct, type)
    }
}
