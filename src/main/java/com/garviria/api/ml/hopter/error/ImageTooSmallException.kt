/*
 * Throws this exception when an image's width or height is under 50 pixels; checkBitmap reads a
 * bitmap's dimensions and passes them to checkSize.
 */
package com.garviria.api.ml.hopter.error

import android.graphics.Bitmap

class ImageTooSmallException : Exception() {
    companion object {
        @Throws(ImageTooSmallException::class)
        fun checkSize(width: Int, height: Int) {
            // Either side alone is enough to fail: 50x49 throws, 50x50 passes.
            if (width < 50 || height < 50) {
                throw ImageTooSmallException()
            }
        }

        @Throws(ImageTooSmallException::class)
        fun checkBitmap(bitmap: Bitmap) {
            checkSize(bitmap.width, bitmap.height)
        }
    }
}
