/*
 * Gson model of effect options: an image URL and an integer intensity.
 */
package effect.api

import com.google.gson.annotations.SerializedName

data class EffectOptionParamsApiModel(
    @SerializedName("image_url")
    val imageUrl: String,
                
    @SerializedName("intensity")
    val intensity: Int
)
