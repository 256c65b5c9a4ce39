/*
 * Top-level Gson response: a list of tag groups, each with its filters.
 */
package effect.api

import com.google.gson.annotations.SerializedName

data class FilterEffectResponse(
    @SerializedName("result")
    val result: List<FilterEffectListsResponse>
)
