package com.garviria.renrenex.api.model

import java.io.Serializable

/**
 * A user of the app's back end, as its user endpoints return it.
 */
data class PicUser(
    val id: Long = 0,
    val name: String? = null,
    val avatarUrl: String? = null,
    val collageCount: Int = 0,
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
