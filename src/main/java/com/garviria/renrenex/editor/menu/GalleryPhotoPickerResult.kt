/*
 * Carries the list of images returned by the gallery photo picker.
 */
package com.garviria.renrenex.editor.menu

import com.garviria.renrenex.common.model.ImageInfo

data class GalleryPhotoPickerResult(
    val photos: List<ImageInfo>
)
