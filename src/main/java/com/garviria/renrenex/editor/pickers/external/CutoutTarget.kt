package com.garviria.renrenex.editor.pickers.external

import com.garviria.renrenex.model.collage.scrap.ImageScrapModel

/**
 * @property collageId ID of the associated collage.
 * @property imageScrapModel Image scrap associated with this cutout operation.
 */
class CutoutTarget(val collageId: Long, val imageScrapModel: ImageScrapModel)
