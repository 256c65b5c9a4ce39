/*
 * Sealed choice between one selected ImageInfo and a list of selected ImageInfo values.
 */
package com.garviria.renrenex.editor.manipulator.executor

import com.garviria.renrenex.common.model.ImageInfo

sealed class PhotoSelection {
  class SinglePhotoSelection(val photo: ImageInfo) : PhotoSelection()

  class PhotoListSelection(val photos: List<ImageInfo>) : PhotoSelection()
}
