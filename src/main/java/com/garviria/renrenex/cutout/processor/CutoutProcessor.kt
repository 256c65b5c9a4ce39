/*
 * Contract for turning an image holder into a cutout result asynchronously.
 */
package com.garviria.renrenex.cutout.processor

import com.garviria.renrenex.common.model.DataHolder
import io.reactivex.Single

interface CutoutProcessor {
    fun process(cbImage: DataHolder<*>): Single<CutoutResult>
}
