package com.garviria.renrenex.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A user of the app's back end, as its user endpoints return it.
 */
data class PicUser(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("profile_image_url")
    val avatarUrl: String? = null,
    @SerializedName("collage_count")
    val collageCount: Int = 0,
    @SerializedName("is_email_verified")
    val isEmailVerified: Boolean = false,
) : Serializable {

    /**
     * The relation the signed-in user asks to have with another user.
     */
    enum class Relation {
        FOLLOWING,
        UNFOLLOW,
    }
}
