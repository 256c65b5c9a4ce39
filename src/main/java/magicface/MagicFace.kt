package magicface

import com.google.gson.annotations.SerializedName

/**
 * A magic-face effect: its name for the server, the name shown, its thumbnail, and whether only
 * subscribers get it.
 */
data class MagicFace(
    @SerializedName("effect_name")
    val effectName: String,
    @SerializedName("display_name")
    val displayName: String,
    @SerializedName("thumbnail_url")
    val thumbnailUrl: String,
    @SerializedName("get_by_subscription")
    val getBySubscription: Boolean,
)
