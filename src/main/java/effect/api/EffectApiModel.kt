/*
 * Gson model of one effect entry; the private id is still filled from JSON, and the nested effect
 * holds its type and params.
 */
package effect.api

import com.google.gson.annotations.SerializedName

data class EffectApiModel(
    @SerializedName("id")
    private val id: Long,
           
    @SerializedName("name")
    val name: String,
           
    @SerializedName("display_name")
    val displayName: String,
           
    @SerializedName("is_vip")
    val isVip: Boolean,
           
    @SerializedName("effect")
    val effect: EffectModel
)
