/*
 * Top-level Gson response holding the tag groups of overlay effects.
 */
package effect.api

import com.google.gson.annotations.SerializedName

data class OverlayEffectResponse(
    @SerializedName("result")
    val result: List<OverlayEffectListsResponse>
)
