/*
 * Groups the filter effects listed under one tag, as Gson reads them from each result entry.
 */
package effect.api

import com.garviria.renrenex.api.model.dto.RestfulTagResponse
import com.google.gson.annotations.SerializedName

data class FilterEffectListsResponse(
    @SerializedName("tag")
    val tag: RestfulTagResponse,
           
    @SerializedName("filters")
    val filters: List<EffectApiModel>
)
