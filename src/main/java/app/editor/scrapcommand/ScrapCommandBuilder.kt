package app.editor.scrapcommand

import com.garviria.renrenex.editor.commands.ScrapUpdateClippingPathCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateCutoutCropCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateCutoutShapeCommand
import com.garviria.renrenex.editor.commands.ScrapUpdateMaskCommand
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.model.collage.scrap.ClippingPathModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel

/**
 * Returns null when the scrap has no decoration. Otherwise it returns one combo with a reset step
 * for each of crop, mask, stencil and clipping path the scrap has.
 */
fun buildUpdateCommand(imageScrap: ImageScrapModel): CollageCommand? {
    if (!imageScrap.hasDecoration()) return null
    val resetCommand = ComboCommand()

    // reset crop
    if (imageScrap.hasCrop()) {
        resetCommand.add(
            ScrapUpdateCutoutCropCommand(
                imageScrap.id,
                imageScrap.crop,
                null
            )
        )
    }

    // reset mask
    if (imageScrap.hasMask()) {
        resetCommand.add(
            ScrapUpdateMaskCommand(
                imageScrap.id,
                imageScrap.getMaskUrl() ?: "",
                ""
            )
        )
    }

    // reset cutout
    if (imageScrap.hasStencil()) {
        resetCommand.add(
            ScrapUpdateCutoutShapeCommand(
                imageScrap.id,
                imageScrap.stencil,
                null
            )
        )
    }

    // reset clipping path to an empty one
    if (imageScrap.hasClippingPath()) {
        val newClippingPath = ClippingPathModel(emptyList())
        // If clippingPath is null despite hasClippingPath, the old and new values are the same
        // empty path.
        val originalClippingPath = imageScrap.clippingPath ?: newClippingPath
        resetCommand.add(
            ScrapUpdateClippingPathCommand(
                imageScrap.id,
                originalClippingPath,
                newClippingPath
            )
        )
    }

    return resetCommand
}
