package com.garviria.renrenex.model.translator

import com.garviria.renrenex.model.recipe.RecipeInstruction
import com.garviria.renrenex.model.recipe.RecipeInstructionType
import com.garviria.renrenex.model.recipe.UnknownRecipeInstruction
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Reads a recipe instruction by its "name": a known name gives the class that
 * [RecipeInstructionType] pairs with it, any other name an [UnknownRecipeInstruction].
 * Writing puts the same "name" beside the instruction's own fields.
 */
class RecipeInstructionTranslator :
    JsonDeserializer<RecipeInstruction>, JsonSerializer<RecipeInstruction> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): RecipeInstruction {
        val name = json.asJsonObject.get(NAME)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        val type = RecipeInstructionType.values().find { it.instructionName == name }
            ?: return UnknownRecipeInstruction(name)
        return context.deserialize(json, type.deserializeTargetClass)
    }

    override fun serialize(
        src: RecipeInstruction,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val json = context.serialize(src, src.javaClass).asJsonObject
        RecipeInstructionType.values().find { it.deserializeTargetClass == src.javaClass }
            ?.let { json.addProperty(NAME, it.instructionName) }
        return json
    }

    private companion object {
        const val NAME = "name"
    }
}
