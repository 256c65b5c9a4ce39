package com.garviria.renrenex.api.model

import com.google.gson.annotations.SerializedName

/**
 * A page of notifications, newest first, and the offset of the next page (null on the last).
 */
data class NotificationsResponse(
    @SerializedName("notifications")
    val notifications: List<Notification> = emptyList(),
    @SerializedName("next_offset")
    val nextOffset: String? = null,
) {
    /**
     * One notification: its text and the app link it opens, if any.
     */
    data class Notification(
        @SerializedName("id")
        val id: String = "",
        @SerializedName("message")
        val message: String = "",
        @SerializedName("link")
        val link: String? = null,
        @SerializedName("is_opened")
        val isOpened: Boolean = false,
    )
}
