/*
 * Scrap predicate that is true only for image scraps, so duration searches using it skip other
 * kinds.
 */
package com.garviria.renrenex.pickers.animation.util

import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel

internal object ImageScrapFilter : (BaseScrapModel) -> Boolean {
    override fun invoke(scrap: BaseScrapModel): Boolean =
            scrap is ImageScrapModel
}
