/*
 * Contract for running segmentation on input parameters and for preparing a cutout command from
 * them.
 */
package com.garviria.renrenex.cutout.data

import com.garviria.renrenex.common.model.DataHolder
import cutout.params.CutoutCommand
import cutout.params.InputParameters
import io.reactivex.Single

interface CutoutService {
    fun segment(inputParameters: InputParameters): Single<out DataHolder<*>>

    fun prepare(inputParameters: InputParameters): Single<CutoutCommand>

}
