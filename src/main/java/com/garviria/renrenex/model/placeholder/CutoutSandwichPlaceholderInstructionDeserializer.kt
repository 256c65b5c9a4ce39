/*
 * Turns a JSON object into a cutout sandwich placeholder, reading only "replace_background" and
 * leaving the type and context arguments unused.
 */
package com.garviria.renrenex.model.placeholder

import com.garviria.util.json.JsonNode
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Customized deserializer to make sure that [CutoutSandwichPlaceholderInstruction.replaceBackground] will never be null.
 */
internal class CutoutSandwichPlaceholderInstructionDeserializer : JsonDeserializer<CutoutSandwichPlaceholderInstruction> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): CutoutSandwichPlaceholderInstruction {
        val jsonNode = JsonNode(json)
        // When getBoolean gives null the flag becomes true, matching the constructor default. So
        // {} yields typeId 1, while {"replace_background": false} yields typeId 3.
        val replaceBackground = jsonNode.getBoolean("replace_background") ?: true
        return CutoutSandwichPlaceholderInstruction(
            replaceBackground = replaceBackground
        )
    }
}
