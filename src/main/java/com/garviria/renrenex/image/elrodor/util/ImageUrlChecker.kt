package com.garviria.renrenex.image.elrodor.util

import com.garviria.renrenex.common.model.ByteHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.ElroDor
import io.reactivex.Single

object ImageUrlChecker {
    /**
     * Emits true for encoded-byte images. An empty load or any error gives false.
     */
    fun isEncodedImageUrl(url: String): Single<Boolean> {
        return ElroDor.instance
            .loadImageSingle(url, DisplaySize.SMALL)
            .toSingle()
            .map { it is ByteHolder }
            .onErrorReturnItem(false)
    }
}
