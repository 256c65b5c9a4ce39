/*
 * Builds a TemplateCollageCategory by walking data, collage_tag, collages and edges, turning each
 * edge node into a FittedCollage paired with a sized image URL. Each node's struct holds JSON as a
 * string, so it is parsed again and deserialized through the context. The result then gets a title
 * from id and a template tag from is_adjustable. Nodes lacking struct or image_sizeable are
 * skipped, and a missing collages or edges yields an empty list. A missing data or collage_tag
 * object makes the call throw.
 */
package com.garviria.renrenex.api.model.dto

import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.FittedCollage
import com.garviria.renrenex.model.collage.TagModel
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import app.util.tryOrNull
import java.lang.reflect.Type

class TemplateCollageResponseDeserializer : JsonDeserializer<TemplateCollageCategory> {

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeofT: Type, context: JsonDeserializationContext): TemplateCollageCategory {
        // Stays empty when collage_tag has no name.
        var categroyName = ""
        val collageList = mutableListOf<Pair<Collage, String>>()

        val collageTag = json.asJsonObject["data"].asJsonObject["collage_tag"].asJsonObject.let {
            if (it.has("name")) categroyName = it.get("name").asString
            it
        }

        if (collageTag.has("collages")) {
            collageTag.getAsJsonObject("collages").let {
                if (it.has("edges")) {
                    val edges = it.getAsJsonArray("edges")
                    for (i in 0 until edges.size()) {
                        val node = edges[i].asJsonObject.getAsJsonObject("node")
                        if (node.has("struct") && node.has("image_sizeable")) {
                            val collageStruct = node.get("struct").asString
                            // Concatenates without adding a separator, so a value ending in "?"
                            // becomes "...?size=400x400".
                            val collageImageSizable = node.get("image_sizeable").asString + "size=400x400"

                            // The context is asked for FittedCollage as the target type, and the
                            // cast relies on that.
                            val fittedCollage = (context.deserialize<Collage>(JsonParser().parse(collageStruct), FittedCollage::class.java) as FittedCollage).apply {
                                // Falls back to an empty title when tryOrNull yields null. A null
                                // is_adjustable still adds a tag, with false.
                                if (node.has("id")) title = tryOrNull { node.get("id").asString } ?: ""
                                if (node.has("is_adjustable")) {
                                    val isAdjustable = tryOrNull { node.get("is_adjustable").asBoolean } ?: false
                                    tags.add(TagModel.newTemplateTag(isAdjustable, collageImageSizable))
                                }
                            }

                            // The sized URL goes both into the tag and into the pair, so callers
                            // can read it without inspecting tags.
                            collageList.add(fittedCollage to collageImageSizable)
                        }
                    }
                }
            }
        }

        return TemplateCollageCategory(categroyName, collageList)
    }

    companion object
}
