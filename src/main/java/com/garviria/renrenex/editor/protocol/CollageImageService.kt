package com.garviria.renrenex.editor.protocol

import com.garviria.common.CBSizeF

/**
 * Service to return image size of a given URL
 */
interface CollageImageService {
    /**
     * @return the size of the image.
     * @param url the URL of the image
     * @param collageId the collage id whom the image url belonged to
     */
    fun getImageSize(url: String, collageId: Long): CBSizeF
}
