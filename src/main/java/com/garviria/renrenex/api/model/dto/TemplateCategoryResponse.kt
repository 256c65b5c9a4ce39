/*
 * Gson-mapped template category with a string id and a name.
 */
package com.garviria.renrenex.api.model.dto

import com.google.gson.annotations.SerializedName

data class TemplateCategoryResponse(
    @SerializedName("name") val name: String,
    @SerializedName("id") val id: String
)
