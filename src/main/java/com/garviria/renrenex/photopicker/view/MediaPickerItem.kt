/*
 * Models the cells of the media picker: an image with its selection flag, or the single camera
 * tile. The base equality compares only key and view type. Media is a data class and so generates
 * its own equals and hashCode from its media and isSelected values.
 */
package com.garviria.renrenex.photopicker.view

import com.garviria.renrenex.model.ImageInfo

sealed class MediaPickerItem {
    abstract val key: String
    abstract val viewType: Int

    data class Media(
        val media: ImageInfo,
        val isSelected: Boolean
    ) : MediaPickerItem() {
        override val key: String = media.url
        override val viewType: Int = ViewType.MEDIA.viewTypeId
    }

    object CameraItem : MediaPickerItem() {
        override val key: String = "Camera"
        override val viewType: Int = ViewType.CAMERA.viewTypeId
    }

    override fun equals(other: Any?): Boolean {
        if (other !is MediaPickerItem) return false

        return key == other.key && viewType == other.viewType
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + viewType
        return result
    }
}
