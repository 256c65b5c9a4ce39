/*
 * Gson model for one entry in the effects list, mapping each snake_case JSON key onto a property.
 */
package app.misaro

import com.google.gson.annotations.SerializedName as JsonKey

data class MisaRoEffect(
        @field:JsonKey("effect_name")
        val effectName: String,
        @field:JsonKey("display_name")
        val displayName: String,
        @field:JsonKey("thumbnail_url")
        val thumbnailUrl: String,
        @field:JsonKey("get_by_subscription")
        val getBySubscription: Boolean
)
