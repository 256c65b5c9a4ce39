/*
 * Checks asynchronously whether an image URL loads as encoded bytes rather than as a bitmap.
 */
package com.garviria.renrenex.image.elrodor.util

import com.garviria.renrenex.common.model.ByteHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ElroDor
import io.reactivex.Single

object ImageUrlChecker {
    /**
     * Emits true for encoded-byte images. Any error gives false.
     */
    fun isEncodedImageUrl(url: String): Single<Boolean> {
        // A fresh manager loads at SMALL size, since only the holder type is inspected.
        return ElroDor.newResourcerManager()
            .load(url, DisplaySize.SMALL)
            .single()
            .map { it is ByteHolder }
            .onErrorReturnItem(false)
    }
}
