package com.garviria.renrenex.cutout.processor

import android.graphics.Bitmap
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.DataHolder

/**
 * Holds either a mask or an error. hasError looks only at error.
 */
class CutoutResult(val maskImage: DataHolder<*>, val error: Throwable?) {

    constructor(maskImage: Bitmap) : this(BitmapHolder(maskImage), null)

    fun hasError():Boolean = error != null

    companion object {
        /**
         * The mask is DataHolder.unit, so callers must check hasError before using maskImage.
         */
        fun fromError(error:Throwable): CutoutResult = CutoutResult(DataHolder.unit, error)
    }
}
