/*
 * Gson-mapped tag from the API, holding a numeric id and a name.
 */
package com.garviria.renrenex.api.model.dto

import com.google.gson.annotations.SerializedName

data class RestfulTagResponse(
    @SerializedName("id") val id: Long,
    @SerializedName("name") val name: String
)
