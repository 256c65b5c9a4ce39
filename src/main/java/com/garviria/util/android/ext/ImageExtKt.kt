/*
 * Decodes the bytes of an Image's first plane with BitmapFactory, so it only suits planes holding
 * an encoded image such as JPEG.
 */
package com.garviria.util.android.ext

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.Image

fun Image.toBitmap(): Bitmap =
    planes[0].buffer.let { buffer ->
        val capacity = buffer.capacity()
        // Reads the full buffer capacity after rewinding, so the copy starts at index zero
        // whatever earlier reads moved the position.
        ByteArray(capacity).also { bytes ->
            buffer.rewind()
            buffer.get(bytes)
        }
    }.let { `data` ->
        BitmapFactory.decodeByteArray(data, 0, data.size)
    }
