/*
 * Contract for supplying the crop choices available for a given image size.
 */
package com.garviria.renrenex.cutout.data

import com.garviria.common.CBSize
import cutout.params.CropOption
import io.reactivex.Single

interface CropOptionsProvider {
    fun getCropOptions(imageSize: CBSize): Single<List<CropOption>>
}
