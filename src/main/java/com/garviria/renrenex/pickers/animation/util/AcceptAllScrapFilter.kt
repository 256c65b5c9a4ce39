/*
 * Scrap predicate that returns true for every scrap, serving as the default filter.
 */
package com.garviria.renrenex.pickers.animation.util

import com.garviria.renrenex.model.collage.scrap.BaseScrapModel

internal object AcceptAllScrapFilter : (BaseScrapModel) -> Boolean {
    override fun invoke(it: BaseScrapModel): Boolean = true
}
