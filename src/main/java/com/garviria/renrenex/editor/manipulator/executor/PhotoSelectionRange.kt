/*
 * Holds the minimum and maximum photo count a selection allows, defaulting to exactly one photo.
 */
package com.garviria.renrenex.editor.manipulator.executor

class PhotoSelectionRange(
  val minSelectPhotoCount: Int,
  val maxSelectPhotoCount: Int,
  val isSlideshowSelection: Boolean = false,
) {
  companion object {
    val DEFAULT = PhotoSelectionRange(1, 1)
  }

  val isSinglePhotoSelection = minSelectPhotoCount == 1 && maxSelectPhotoCount == 1
}
