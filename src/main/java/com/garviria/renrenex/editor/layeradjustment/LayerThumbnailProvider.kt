package com.garviria.renrenex.editor.layeradjustment

import android.graphics.Bitmap

/**
 * Return bitmap for layer thumbnail
 */
interface LayerThumbnailProvider {
    /**
     * The return type is non-null, so an implementation must produce a bitmap for any id it is
     * given.
     */
    fun getThumbnail(scrapId: String): Bitmap
    fun getPlaceholderThumbnail(): Bitmap
}
