/*
 * Builds the single command that resizes a collage canvas: it changes the canvas pixel size, moves
 * the eligible scraps for the new size and replaces the canvas-size tag. Scraps are split into
 * groups by how they are placed (in a frame slot, attached, near a canvas edge, or free), and each
 * group gets its own position rule. Slot scraps are refit into their slot rect at the new size,
 * using a face rect from the widget when there is one, else cached image-analysis results.
 * Sticking scraps and background image scraps get no position command.
 */
package com.garviria.renrenex.editor.manipulator

import com.garviria.common.CBPointF
import com.garviria.common.CBSize
import com.garviria.renrenex.editor.commands.CollageUpdateSizeCommand
import com.garviria.renrenex.editor.commands.CollageUpdateTagCommand
import com.garviria.renrenex.editor.commands.ScrapUpdatePositionCommand
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.ComboCommand
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.imageanalyzer.ImageResourceLoader
import com.garviria.renrenex.imageanalyzer.RoiResult
import com.garviria.renrenex.model.CanvasSize
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageGridModel
import com.garviria.renrenex.model.collage.TagModel
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel

import app.anchor.actualSize
import app.anchor.ScrapPlacer

/**
 * Entry point without widgets or analyzer, so slot scraps are refit without face rects or cached
 * analysis results.
 */
fun resizeCanvasCommand(newCanvasSize: CanvasSize, currentCollage: Collage): CollageCommand {
    return resizeCanvasCommandWithScraps(newCanvasSize, currentCollage, null, null)
}

/**
 * Creates a command to resize the collage canvas to the new size.
 *
 * This method handles resizing with proper scrap repositioning:
 * - Updates the canvas size tag
 * - Resizes the collage
 * - Then repositions each scrap individually, using slot rects for scraps placed in slots
 */
fun resizeCanvasCommandWithScraps(
    newCanvasSize: CanvasSize,
    currentCollage: Collage,
    scrapWidgets: List<ScrapWidget>?,
    imageAnalyzer: ImageResourceLoader?,
): CollageCommand {
    // The target size is the pixel size of the chosen canvas size, while the current size is read
    // from the collage itself.
    val newCanvasSizePx = newCanvasSize.actualSize
    val currentCanvasSizePx = CBSize(currentCollage.width, currentCollage.height)

    // Replaces the existing canvasSize tag if there is one; when none is found, the command gets
    // null as the old tag.
    val updateTagCommand =
        CollageUpdateTagCommand(
            currentCollage.tags.firstOrNull { it.key == "canvasSize" },
            TagModel.createCanvasSizeTag(newCanvasSize.label),
        )

    // First resize the collage
    val collageSizeCommand = CollageUpdateSizeCommand(currentCanvasSizePx, newCanvasSizePx)

    // Reposition each scrap for the new canvas size
    val scrapPositionCommand =
        createScrapCommands(currentCanvasSizePx, newCanvasSizePx, currentCollage, scrapWidgets, imageAnalyzer)

    // Combined in order: size change, then scrap moves, then tag update.
    return ComboCommand(collageSizeCommand, scrapPositionCommand, updateTagCommand)
}

/**
 * Sorts the scraps into groups and collects one position command per group membership; a scrap
 * that both has a frame slot and is attached appears in both lists and gets a command from each.
 */
private fun buildScrapCommands(
    scrapModels: List<BaseScrapModel>,
    scrapWidgets: List<ScrapWidget>?,
    scrapsRoi: Map<BaseScrapModel, RoiResult?>?,
    grid: CollageGridModel,
    oldCanvasSize: CBSize,
    newCanvasSize: CBSize,
): CollageCommand {
    val targetScraps =
        scrapModels.filterNot {
            // Scraps sticking to another scrap and background image scraps are left out entirely,
            // so they keep their current positioning.
            it.isStickingToAnyone || (it is ImageScrapModel && it.isBackground)
        }

    val collectCommand = ComboCommand()

    val scrapsWithSlot = targetScraps.filter(BaseScrapModel::hasFrameSlot)
    val stickedScraps = targetScraps.filter(BaseScrapModel::isAttached)

    // Free scraps are grouped by whether any edge alignment was found: key true means none, so
    // they scale proportionally; key false means at least one edge, so they keep that alignment.
    val scrapsWithoutSlots = targetScraps.filter { !it.hasFrameSlot() && !it.isAttached }.map {
        it to findCanvasEdgeAlignments(it, oldCanvasSize)
    }.groupBy {
        it.second.isEmpty()
    }

    val scrapsToCenter = scrapsWithoutSlots[false] ?: listOf()
    val scrapsProportional = scrapsWithoutSlots[true] ?: listOf()

    // Update positions for scraps with slots
    scrapsWithSlot.forEach { scrap ->
        val widget = scrapWidgets?.firstOrNull { it.scrap == scrap }
        // The ROI is null when no analyzer was given or its lookup returned null for this scrap.
        val roi = scrapsRoi?.get(scrap)
        collectCommand.add(createGridPositionCommand(grid, widget, scrap, roi, newCanvasSize))
    }
    stickedScraps.forEach { scrap ->
        collectCommand.add(createAnchoredPositionCommand(scrap, oldCanvasSize, newCanvasSize))
    }

    // Update positions for scraps snapped at the edges by keeping the alignment when resizing canvas
    scrapsToCenter.forEach { (scrap, aligns) ->
        collectCommand.add(createAlignedPositionCommand(scrap, aligns, oldCanvasSize, newCanvasSize))
    }

    // Update positions for scraps not attached to any slots by using proportional resizing
    scrapsProportional.map(Pair<BaseScrapModel, List<Side>>::first).forEach { scrap ->
        collectCommand.add(createProportionalPositionCommand(scrap, oldCanvasSize, newCanvasSize))
    }

    return collectCommand
}

/**
 * Measures the scrap's corners against the old canvas size and reports each side the scrap lies
 * close to; opposite sides can both be reported.
 */
private fun findCanvasEdgeAlignments(
    scrapModel: BaseScrapModel,
    collageSize: CBSize,
): List<Side> =
    buildList<Side> {
        val corners =
            scrapModel.corners.map { it.normalized(collageSize.width.toFloat(), collageSize.height.toFloat()) }

        // With no corners, all bounds are null and the list stays empty, which sends the scrap to
        // proportional scaling.
        val minX = corners.minByOrNull { it.x }?.x
        val minY = corners.minByOrNull { it.y }?.y
        val maxX = corners.maxByOrNull { it.x }?.x
        val maxY = corners.maxByOrNull { it.y }?.y
        // A scrap counts as aligned to an edge when a corner lies within this fraction of the canvas from it
        if (minX != null && minX < 0.08533333f) {
            add(Side.LEFT)
        }
        if (maxX != null && maxX > 0.91466665f) {
            add(Side.RIGHT)
        }
        if (minY != null && minY < 0.08533333f) {
            add(Side.TOP)
        }
        if (maxY != null && maxY > 0.91466665f) {
            add(Side.BOTTOM)
        }
    }

/**
 * True only when the collection holds every Side flagged horizontal.
 */
fun Collection<Side>.containsAllHorizontalEdges(): Boolean = Side.values().filter { it.isHorizontal }.let { edges -> edges.all { this.contains(it) } }

fun Collection<Side>.containsAllVerticalEdges(): Boolean = Side.values().filter { it.isVertical }.let { edges -> edges.all { this.contains(it) } }

private fun scaleByRatio(
    value: Float,
    from: Int,
    to: Int,
): Float {
    // Guards the division; with an old canvas dimension of zero, the aligned path throws here
    // before any edge rule is applied.
    if (from == 0) throw IllegalArgumentException("Dividing value shouldn't be 0")
    return value * (to.toFloat() / from)
}

private fun createAlignedPositionCommand(
    scrapModel: BaseScrapModel,
    alignEdges: List<Side>,
    oldCanvasSize: CBSize,
    newCanvasSize: CBSize,
): ScrapUpdatePositionCommand {
    val oldX = scrapModel.positioning.point.x
    val oldY = scrapModel.positioning.point.y

    // Proportional result, e.g. x 100 going from width 1000 to 2000 gives 200; this is kept for
    // axes without a one-sided alignment.
    val onResizeX = scaleByRatio(oldX, oldCanvasSize.width, newCanvasSize.width)
    val onResizeY = scaleByRatio(oldY, oldCanvasSize.height, newCanvasSize.height)

    var newX = onResizeX
    // When every horizontal edge is matched, the proportional x stays. Otherwise LEFT keeps the
    // old x, and RIGHT, checked second and so winning, keeps the gap to the right edge: width 1000
    // to 1200 with x 950 gives 1200 - 50 = 1150.
    if (!alignEdges.containsAllHorizontalEdges()) {
        if (alignEdges.contains(Side.LEFT)) {
            newX = scrapModel.positioning.point.x
        }
        if (alignEdges.contains(Side.RIGHT)) {
            newX = newCanvasSize.width - (oldCanvasSize.width - oldX)
        }
    }

    var newY = onResizeY
    // The same rule applies vertically: TOP keeps the old y, BOTTOM keeps the distance from the
    // bottom, and BOTTOM wins if both apply.
    if (!alignEdges.containsAllVerticalEdges()) {
        if (alignEdges.contains(Side.TOP)) {
            newY = scrapModel.positioning.point.y
        }
        if (alignEdges.contains(Side.BOTTOM)) {
            newY = newCanvasSize.height - (oldCanvasSize.height - oldY)
        }
    }

    val newCenter =
        CBPointF(
            x = newX,
            y = newY,
        )

    // The new positioning is built from the old one with only the center replaced.
    val newPhotoId = scrapModel.positioning.copy(newCenter)
    return ScrapUpdatePositionCommand(scrapModel.id, scrapModel.positioning, newPhotoId)
}

/**
 * Places an attached scrap from its stored alignments. On each axis with an alignment, the center
 * is measured from that canvas edge as scale times distance plus half the scrap's scaled size; an
 * axis without one scales proportionally.
 */
private fun createAnchoredPositionCommand(
    scrapModel: BaseScrapModel,
    oldCanvasSize: CBSize,
    newCanvasSize: CBSize,
): CollageCommand {
    val scrapHeight = scrapModel.scaledHeight
    val scrapWidth = scrapModel.scaledWidth

    // Both axes use the single positioning scale.
    val scaleX = scrapModel.positioning.scale
    val scaleY = scrapModel.positioning.scale

    var tempScraPhotoPositioning = scrapModel.positioning

    // Example: scale 2, distance 10 and scaled height 100 give y 70 for Top; for Bottom on a new
    // height of 800 it gives 800 - 70 = 730.
    val newPointY =
        scrapModel.verticalAlignment?.let { alignment ->
            when (alignment.direction) {
                BaseScrapModel.VerticalDirection.Top -> {
                    scaleY * alignment.distance + scrapHeight / 2
                }

                BaseScrapModel.VerticalDirection.Bottom -> {
                    newCanvasSize.height - (scaleY * alignment.distance + scrapHeight / 2)
                }
            }
        } ?: (scrapModel.positioning.point.y * newCanvasSize.height / oldCanvasSize.height)

    val newPointX =
        scrapModel.horizontalAlignment?.let { alignment: BaseScrapModel.HorizontalAlignment ->
            when (alignment.direction) {
                BaseScrapModel.HorizontalDirection.Left -> {
                    scaleX * alignment.distance + scrapWidth / 2
                }

                BaseScrapModel.HorizontalDirection.Right -> {
                    newCanvasSize.width - (scaleX * alignment.distance + scrapWidth / 2)
                }
            }
        } ?: (scrapModel.positioning.point.x * newCanvasSize.width / oldCanvasSize.width)

    tempScraPhotoPositioning =
        tempScraPhotoPositioning.copy(
            CBPointF(
                x = newPointX,
                y = newPointY,
            ),
        )
    return ScrapUpdatePositionCommand(
        scrapModel.id,
        scrapModel.positioning,
        tempScraPhotoPositioning,
    )
}

/**
 * Scales the center by the size ratio on each axis; the 1f makes the division floating point, e.g.
 * x 300 going from width 1000 to 1500 gives 450.
 */
private fun createProportionalPositionCommand(
    scrapModel: BaseScrapModel,
    oldCanvasSize: CBSize,
    newCanvasSize: CBSize,
): CollageCommand = ScrapUpdatePositionCommand(
    scrapModel.id,
    scrapModel.positioning,
    scrapModel.positioning.copy(
        point = scrapModel.positioning.point.run {
            CBPointF(
                x * 1f / oldCanvasSize.width * newCanvasSize.width,
                y * 1f / oldCanvasSize.height * newCanvasSize.height,
            )
        },
    ),
)

/**
 * Refits a slot scrap into its slot's rect, computed at the new canvas size.
 */
private fun createGridPositionCommand(
    grid: CollageGridModel,
    scrapWidget: ScrapWidget?,
    scrapModel: BaseScrapModel,
    scrapRoi: RoiResult?,
    canvasSize: CBSize,
): CollageCommand {
    val slot = grid.getSlot(scrapModel.frameSlotNumber)
    val widgetSlotRect = slot.toRect(canvasSize.width, canvasSize.height)

    // Only image scrap widgets can supply a face rect, which is scaled to the scrap's size; a
    // missing widget or face leaves it null.
    val faceRect = (scrapWidget as? ImageScrapWidget)?.getFaceRect()?.scale(scrapModel.size)
    val newModelPositioning =
        if (faceRect != null) {
            ScrapPlacer.positionModelInSlot(
                scrapModel,
                widgetSlotRect,
                slot.hasSvgPathValue(),
                faceRect,
            )
        } else {
            ScrapPlacer.computeModelPositioning(
                scrapModel,
                widgetSlotRect,
                slot.hasSvgPathValue(),
                scrapRoi?.getScaledRoi(scrapModel.size),
            )
        }
    return ScrapUpdatePositionCommand(
        scrapModel.id,
        scrapModel.positioning,
        newModelPositioning,
    )
}

private fun createScrapCommands(
    oldCanvasSize: CBSize,
    newCanvasSize: CBSize,
    currentCollage: Collage,
    scrapWidgets: List<ScrapWidget>?,
    imageAnalyzer: ImageResourceLoader?,
): CollageCommand {
    val scrapModels = currentCollage.scraps.toList()
    val grid = currentCollage.grid
    // ROI results are looked up once per scrap, and only when an analyzer is given; otherwise the
    // map is null and slot scraps are placed without one.
    val scrapsRoi = imageAnalyzer?.let {
        scrapModels.associateWith { scrapModel ->
            imageAnalyzer.getCachedDetectionResult(scrapModel.imageUrl ?: "")
        }
    }
    return buildScrapCommands(scrapModels, scrapWidgets, scrapsRoi, grid, oldCanvasSize, newCanvasSize)
}
