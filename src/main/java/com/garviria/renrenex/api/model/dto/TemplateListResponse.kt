/*
 * Wrapper that Gson reads for a result key listing RestfulTemplateResponse records.
 */
package com.garviria.renrenex.api.model.dto

import com.google.gson.annotations.SerializedName

class TemplateListResponse {
    @SerializedName("result")
    lateinit var result: List<RestfulTemplateResponse>
}
