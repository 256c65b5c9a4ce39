/*
 * Validates image dimensions and throws ImageTooSmallException when either side is too short.
 */
package com.garviria.renrenex.api.exception

import android.graphics.Bitmap

class ImageTooSmallException : Exception() {
  companion object ImageSizeChecker {
    // Both sides must be at least 50 pixels.
    fun checkSize(width: Int, height: Int) {
      if (width < 50 || height < 50) throw ImageTooSmallException()
    }

    fun checkBitmaps(vararg bitmaps: Bitmap) {
      // The first undersized bitmap throws and ends the loop, and passing no bitmaps means nothing
      // throws.
      bitmaps.forEach { checkSize(it.width, it.height) }
    }
  }
}
