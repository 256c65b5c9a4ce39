/*
 * Holds a PCSketchScrapModel together with the Collage it belongs to.
 */
package com.garviria.renrenex.editor.menu

import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.PCSketchScrapModel

class ScrapCollagePair(
    val scrap: PCSketchScrapModel,
    val collage: Collage
)
