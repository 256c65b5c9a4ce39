/*
 * Groups overlay effects under one tag; the property is named filters, but Gson reads it from the
 * JSON key overlays.
 */
package effect.api

import com.garviria.renrenex.api.model.dto.RestfulTagResponse
import com.google.gson.annotations.SerializedName

data class OverlayEffectListsResponse(
    @SerializedName("tag")
    val tag: RestfulTagResponse,
           
    @SerializedName("overlays")
    val filters: List<EffectApiModel>
)
