/*
 * Splits generation into a guard and a generator: generate calls checkedGenerate only when
 * checkRule passes, else returns an empty list.
 */
package com.garviria.renrenex.grid.algorithm

import com.garviria.renrenex.grid.model.Grid
import com.garviria.renrenex.grid.model.PhotoWithIndex
import com.garviria.renrenex.grid.model.SizeF

abstract class RuleBasedGenerator : GridGenerator {
    override fun generate(canvasSize: SizeF, photos: List<PhotoWithIndex>): List<Grid> {
        if (checkRule(canvasSize, photos).not()) return emptyList()
        return checkedGenerate(canvasSize, photos)
    }

    abstract fun checkRule(canvasSize: SizeF, photos: List<PhotoWithIndex>): Boolean

    /**
     * When reached through generate, implementations can rely on checkRule having passed for the
     * same arguments.
     */
    abstract fun checkedGenerate(
        canvasSize: SizeF,
        photos: List<PhotoWithIndex>
    ): List<Grid>
}
