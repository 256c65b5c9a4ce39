/*
 * Gson-mapped category from the API, holding its name, an optional id and the templates nested
 * under it.
 */
package com.garviria.renrenex.api.model.dto

import com.google.gson.annotations.SerializedName

data class RestfulTemplateCategoryListResponse(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("name") val name: String,
    @SerializedName("templates") val templates: List<RestfulTemplateResponseV2>? = null
)
