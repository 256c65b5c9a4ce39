/*
 * Holds picker limits and flags; video and GIF are allowed by default.
 */
package com.garviria.renrenex.editor.menu

data class GalleryPhotoPickerRequest(
    val maxChoicesScrapNum: Int,
    val maxChoicesVideoNum: Int,
    val isSkippable: Boolean,
    val isAllowVideoAndGif: Boolean = true
)
