/*
 * Scrap predicate that is true only for video scraps, so duration searches using it skip other
 * kinds.
 */
package com.garviria.renrenex.pickers.animation.util

import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel

internal object VideoScrapFilter : (BaseScrapModel) -> Boolean {
    override fun invoke(scrap: BaseScrapModel): Boolean =
            scrap is VideoScrapModel
}
