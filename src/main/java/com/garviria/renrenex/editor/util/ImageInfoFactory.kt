/*
 * Builds an ImageInfo from a Uri, using the decoded Uri string and the image size read from it.
 */
package com.garviria.renrenex.editor.util

import android.net.Uri
import app.image2.ImageSizeReader
import com.garviria.common.CBSize
import com.garviria.renrenex.model.ImageInfo

object ImageInfoFactory {
    fun fromUri(uri: Uri): ImageInfo {
        val uriStr = Uri.decode(uri.toString())
        val size: CBSize? = ImageSizeReader.getImageSize(uri)
        // If the size can't be read, width and height fall back to 0.
        return ImageInfo(uriStr, size?.width ?: 0, size?.height ?: 0)
    }
}
