/*
 * Named category of collages, each paired with a string. Gson builds it through
 * TemplateCollageResponseDeserializer, not by field names.
 */
package com.garviria.renrenex.api.model.dto

import com.garviria.renrenex.model.collage.Collage
import com.google.gson.annotations.JsonAdapter

@JsonAdapter(TemplateCollageResponseDeserializer::class)
class TemplateCollageCategory(
    val categoryName: String,
    val collageWithThumbnail: List<Pair<Collage, String>>
)
