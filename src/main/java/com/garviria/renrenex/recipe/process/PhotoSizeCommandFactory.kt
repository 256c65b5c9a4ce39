package com.garviria.renrenex.recipe.process

import com.garviria.common.CBSizeF
import com.garviria.renrenex.editor.commands.ScrapUpdateSizeCommand
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel

/**
 * Creates a command that resizes the target scrap so that the new photo fits into
 * a square whose side is the long side of the scrap.
 */
internal fun fitToScrap(
    targetScrap: BaseScrapModel,
    newPhotoSize: CBSizeF
): CollageCommand {
    // Example: a 300x200 scrap gives a 300x300 box, and a 1000x500 photo fitted into it becomes
    // 300x150, taking the photo's aspect ratio.
    val targetSquareSize = targetScrap.size.longSide
    val newSize = newPhotoSize.fitsInto(
        CBSizeF(targetSquareSize, targetSquareSize)
    )

    return ScrapUpdateSizeCommand(
        scrapId = targetScrap.id,
        oldSize = targetScrap.size,
        newSize = newSize
    )
}
