/*
 * Builds a FastModeTemplatePage from JSON in which the "struct" member is a JSON string, not an
 * object. That string is parsed a second time and handed back to Gson as a FittedCollage, and the
 * remaining members are then read by name.
 */
package com.garviria.renrenex.model

import com.garviria.renrenex.model.collage.FittedCollage
import com.garviria.util.json.JsonNode
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

internal class FastModeTemplatePageDeserializer : JsonDeserializer<FastModeTemplatePage> {
	override
	fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): FastModeTemplatePage {
		val jsonNode = JsonNode(json)

		// Malformed JSON in the struct string makes JsonParser throw before any other member is
		// read.
		val collage: FittedCollage? = context.deserialize(
				com.google.gson.JsonParser.parseString(jsonNode.getMember("struct").getAsString()),
				FittedCollage::class.java
		)

		val templateId = jsonNode.getMember("template_id").getAsInt()
		val imageMedium = jsonNode.getMember("image_medium").getAsString()
		val imageUrl = jsonNode.getMember("image_url").getAsString()
		val animatedThumbnailUrl = jsonNode.getString("animated_thumbnail_url")
		val isAdjustable = jsonNode.getMember("is_adjustable").asBoolean()

		// If struct holds the text "null", it decodes to a null collage, and the !! throws
		// NullPointerException.
		return FastModeTemplatePage(
				templateId,
				imageMedium,
				imageUrl,
				animatedThumbnailUrl,
				isAdjustable,
				collage!!
		)
	}
}
