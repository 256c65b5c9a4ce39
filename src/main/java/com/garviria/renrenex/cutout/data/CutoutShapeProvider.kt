package com.garviria.renrenex.cutout.data

import cutout.params.CutoutShape
import io.reactivex.Single

/**
 * Returns shapes available to the user
 */
interface CutoutShapeProvider {

    /**
     * Shapes come back through a Single, which delivers them asynchronously.
     */
    fun getCutoutShapes(): Single<List<CutoutShape>>
}
