/*
 * Gson model pairing an effect's type string with its option parameters.
 */
package effect.api

import com.google.gson.annotations.SerializedName

class EffectModel(
    @SerializedName("type")
    val type: String,
           
    @SerializedName("params")
    val params: EffectOptionParamsApiModel
)
