package com.garviria.renrenex.model.translator

import com.garviria.renrenex.model.placeholder.GenericPlaceholderInstruction
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction
import com.garviria.renrenex.model.placeholder.PlaceholderInstructionType
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Reads a placeholder instruction by its "name": a known name gives the class that
 * [PlaceholderInstructionType] pairs with it, any other name a [GenericPlaceholderInstruction].
 * Writing puts the same "name" beside the instruction's own fields.
 */
class PlaceholderInstructionTranslator :
  JsonDeserializer<PlaceholderInstruction>, JsonSerializer<PlaceholderInstruction> {

  override fun deserialize(
    json: JsonElement,
    typeOfT: Type,
    context: JsonDeserializationContext
  ): PlaceholderInstruction {
    val name = json.asJsonObject.get(NAME)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
    val type = PlaceholderInstructionType.values().find { it.instructionName == name }
      ?: return GenericPlaceholderInstruction(name)
    return context.deserialize(json, type.deserializeTargetClass)
  }

  override fun serialize(
    src: PlaceholderInstruction,
    typeOfSrc: Type,
    context: JsonSerializationContext
  ): JsonElement {
    val json = context.serialize(src, src.javaClass).asJsonObject
    val name = PlaceholderInstructionType.values()
      .find { it.deserializeTargetClass == src.javaClass }?.instructionName ?: src.name
    json.addProperty(NAME, name)
    return json
  }

  private companion object {
    const val NAME = "name"
  }
}
