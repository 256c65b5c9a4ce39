/*
 * Wrapper that Gson reads for a JSON object whose template key holds a TemplateProject.
 */
package com.garviria.renrenex.api.model.dto

import com.garviria.renrenex.model.TemplateProject
import com.google.gson.annotations.SerializedName

data class TemplateCollageProjectResponse(
    @SerializedName("template") val template: TemplateProject
)
