package com.garviria.renrenex.api.model

import com.google.gson.annotations.SerializedName

/**
 * The back end's answer about one user: the user under "user".
 */
data class UserResponse(
    @SerializedName("user")
    val user: PicUser,
)
