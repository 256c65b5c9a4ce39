/*
 * Gson response whose "users" member is read into data, which may be null.
 */
package com.garviria.renrenex.model.gson

import com.google.gson.annotations.SerializedName

data class PicUsersResponse(
    @SerializedName("users")
    val data: PicUsersData?
)
