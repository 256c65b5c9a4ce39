/*
 * Builds a cutout sandwich recipe step from a JSON object, taking the scrap id from
 * "cutout_scrap_id" and the background flag from "replace_background".
 */
package com.garviria.renrenex.model.recipe

import com.garviria.util.json.JsonNode
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Customized deserializer to make sure that [CutoutSandwichRecipeInstruction.replaceBackground] will never be null.
 */
internal class CutoutSandwichRecipeInstructionDeserializer : JsonDeserializer<CutoutSandwichRecipeInstruction> {
  override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext) =
    JsonNode(json).let { jsonNode ->
      val cutoutScrapId = jsonNode.getMember("cutout_scrap_id").getAsString()
      // A null from getBoolean becomes true, so {"cutout_scrap_id":"s1"} yields a step whose
      // isReplaceBackground is true, while an explicit false is kept.
      val replaceBackground = jsonNode.getBoolean("replace_background") ?: true
      CutoutSandwichRecipeInstruction(
        cutoutScrapId = cutoutScrapId,
        replaceBackground = replaceBackground
      )
    }
}
