package com.garviria.renrenex.collageview.capture

import com.garviria.renrenex.model.collage.scrap.BaseScrapModel

/**
 * A [Comparator] for ordering model scraps based on their z-index in ascending order
 */
class ZOrderSortComparator : Comparator<BaseScrapModel> {

  /**
   * Compares only relatedPhotoId.z. Equal z returns 0, so a stable sort keeps input order.
   */
  override fun compare(o1: BaseScrapModel, o2: BaseScrapModel): Int = compareValues(
    o1.positioning.z,
    o2.positioning.z
  )
}
