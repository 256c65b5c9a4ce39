/*
 * Models the kinds of banner entries as a sealed hierarchy in which each kind supplies a key.
 * Fixed kinds use a constant string, while collage entries take their key from the wrapped item.
 * The isUploadRelated property groups the upload, upload-failed and preparing-upload kinds.
 */
package com.garviria.renrenex.telveren.view

import collage3.MyCollageItem

sealed class BannerItem {
    abstract val key: String
    val isUploadRelated: Boolean
        get() = this is UploadBannerItem || this is UploadFailedBannerItem || this is PreparingUploadBannerItem

    class CloudBannerItem(val isVip: Boolean) : BannerItem() {
        override val key: String = "CloudBanner"
    }

    class UploadBannerItem(val uploadCount: Int, val thumbnail: String) : BannerItem() {
        override val key: String = "UploadBanner"
    }

    class UploadFailedBannerItem(val failedCount: Int) : BannerItem() {
        override val key: String = "UploadFailedBanner"
    }

    /**
     * As a data class, two CollageItems are equal when their wrapped items are equal, whereas the
     * other kinds are plain classes and compare by identity.
     */
    data class CollageItem(val item: MyCollageItem) : BannerItem() {
        override val key: String = item.key
    }

    class ProfileBannerItem(
        val username: String,
        val isVip: Boolean,
        val backupLimit: Int,
    ) : BannerItem() {
        override val key: String = "ProfileBanner"
    }

    class PreparingUploadBannerItem : BannerItem() {
        override val key: String = "PreparingUploadBannerItem"
    }
}
