package com.garviria.renrenex.editor.util

import app.anchor.ScrapCloner
import com.garviria.common.CBPositioning
import com.garviria.common.CBSize
import com.garviria.common.CBSizeF
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.model.collage.CollageSlot
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import kotlin.math.min

/**
 * A group of helper functions that fits the input scrap into a target collage size.
 */

/**
 * Compute a [CollageSlot] to the given scrap size, that fits to fill inside
 * the given collage.
 */
fun computeScrapFrame(collageSize: CBSize, scrapSize: CBSizeF): CollageSlot {
    // Both branches fill one full side of the collage and center along the other. E.g. a 200x100
    // scrap in a 100x100 collage gives longSide 0.5 and slot (0, 0.25, 1, 0.5).
    val collageRatio = collageSize.width.toFloat() / collageSize.height
    val ratio = scrapSize.ratio
    return if (ratio > collageRatio) {
        val longSide = scrapSize.height / scrapSize.width
        CollageSlot.create(0f, 0.5f - longSide / 2, 1f, longSide)
    } else {
        // A scrap no wider than the collage takes the full height, and its width equals its ratio.
        val shortSide = ratio
        CollageSlot.create(0.5f - shortSide / 2, 0f, shortSide, 1f)
    }
}

/**
 * Compute a positioning to the photo, to fit it inside the given collage.
 */
fun fitPhotoToCollage(collageSize: CBSize, photo: ImageInfo, fitRatio: Float = 1f): BaseScrapModel {
    return fitScrapToCollage(collageSize, ImageScrapModel.fromPhoto(photo), fitRatio)
}

/**
 * Compute a positioning to the scrap, to fit it inside the given collage.
 */
fun fitScrapToCollage(collageSize: CBSize, scrap: BaseScrapModel, fitRatio: Float = 1f): BaseScrapModel {
    val cloneScrap = ScrapCloner.cloneScrap(scrap)

    val collageWidth = collageSize.width
    val collageHeight = collageSize.height
    // The smaller scale keeps the whole scrap inside. E.g. a 1000x500 collage and a 200x200 scrap
    // give min(5, 2.5) = 2.5, then times fitRatio. A zero scrap side gives an infinite scale.
    val shortSideScale = min(collageWidth.toFloat() / scrap.width, collageHeight.toFloat() / scrap.height)
    // Centered at the collage midpoint with no rotation.
    cloneScrap.positioning = CBPositioning(collageWidth / 2f, collageHeight / 2f, 0f, shortSideScale * fitRatio, 1)

    return cloneScrap
}

/**
 * Compute a rect of the given photo size to fits in the collage.
 */
fun fitSizeInCollage(collageSize: CBSize, photoSize: CBSizeF): CBSizeF {
    // Same split as computeScrapFrame, but returns only the size, without the centering offset.
    val collageRatio = collageSize.width.toFloat() / collageSize.height
    val ratio = photoSize.ratio
    return if (ratio > collageRatio) {
        val longSide = photoSize.height / photoSize.width
        CBSizeF(1f, longSide)
    } else {
        val shortSide = ratio
        CBSizeF(shortSide, 1f)
    }
}
